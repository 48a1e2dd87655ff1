/*
 * Binder stub for the IAttributionInfo interface, passing its descriptor to d52. a(IBinder)
 * returns null for a null binder. It returns the same-process m1 when the descriptor query finds
 * one, and otherwise an o1 wrapping the remote binder.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.util.List;

public abstract class l1 extends d52 implements m1 {
  public l1() {
    super("com.google.android.gms.ads.internal.formats.client.IAttributionInfo");
  }

  public static m1 a(IBinder binder) {
    if (binder == null) {
      return null;
    }
    IInterface localInterface =
        binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IAttributionInfo");
    if (localInterface instanceof m1) {
      return (m1) localInterface;
    }
    return new o1(binder);
  }

  // Transaction 2 replies with N(), transaction 3 with the list from F0().
  @Override
  protected final boolean a(int code, Parcel data, Parcel reply, int flags) {
    if (code != 2) {
      if (code != 3) {
        // Any other transaction code returns false, reporting it as not handled here.
        return false;
      }
      List<u1> list = F0();
      // The no-exception marker is written before the payload so the reader can check for an error
      // first.
      reply.writeNoException();
      reply.writeList(list);
    } else {
      String text = N();
      reply.writeNoException();
      reply.writeString(text);
    }
    return true;
  }
}
