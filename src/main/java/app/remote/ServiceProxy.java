/*
 * Client side of a Binder interface. newRequestParcel starts a request with the interface
 * descriptor as its token, the caller writes the arguments, and transact sends the request and
 * checks the reply for a remote exception.
 */
package app.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected ServiceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    /**
     * Both parcels are recycled here, so the data parcel must not be used after this call and no
     * reply values can be read by the caller. Flags 0 makes the call wait for the reply, and
     * readException rethrows an exception written by the remote side.
     */
    protected final void transact(int methodKey, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(methodKey, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
