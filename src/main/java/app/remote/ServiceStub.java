/*
 * Server side of a Binder interface that registers itself under a descriptor, checks that token on
 * incoming user calls and passes them on to dispatchTransaction.
 */
package app.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceStub extends Binder implements IInterface {
    protected ServiceStub(String descriptor) {
        // Registering this object makes queryLocalInterface with the same descriptor return it
        // within the same process.
        attachInterface(this, descriptor);
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int methodKey, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean flag = false;
        // Codes above the last user transaction are handled by Binder itself
        if (methodKey > IBinder.LAST_CALL_TRANSACTION) {
            flag = super.onTransact(methodKey, data, reply, flags);
        } else {
            // Throws SecurityException when the caller wrote a different interface token, so a
            // request with a mismatched descriptor fails before dispatch.
            data.enforceInterface(getInterfaceDescriptor());
        }
        if (flag) {
            return true;
        }
        // Reached for user codes and for system codes Binder did not handle; its return value
        // becomes the result of onTransact.
        return dispatchTransaction(methodKey, data, reply, flags);
    }

    protected boolean dispatchTransaction(int methodKey, Parcel data, Parcel reply, int flags) {
        throw null;
    }
}
