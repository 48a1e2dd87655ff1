// Stand-in for the play-services-ads internal class o1 (no public form): the m1 proxy over a binder
// of another process, which l1.a(IBinder) returns for a binder that is not local.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

final class o1 implements m1 {
    private static final String DESCRIPTOR =
            "com.google.android.gms.ads.internal.formats.client.IAttributionInfo";

    private final IBinder remote;

    o1(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public String N() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            call(2, data, reply);
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<u1> F0() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            call(3, data, reply);
            return (List<u1>) (List<?>) reply.readArrayList(getClass().getClassLoader());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends the transaction and reads the reply's exception header, rethrowing it. m1 declares no
     * checked exceptions, so a dead binder surfaces as an IllegalStateException.
     */
    private void call(int code, Parcel data, Parcel reply) {
        data.writeInterfaceToken(DESCRIPTOR);
        try {
            remote.transact(code, data, reply, 0);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        reply.readException();
    }
}
