// Stand-in for the play-services-ads internal class d52 (no public form): the base of in-process
// binder stubs, which attaches its interface descriptor and hands each transaction to a().
package com.google.android.gms.internal.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class d52 extends Binder implements IInterface {

    protected d52(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (a(code, data, reply, flags)) {
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    /** Handles one transaction; false when the code is not this interface's. */
    protected abstract boolean a(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException;
}
