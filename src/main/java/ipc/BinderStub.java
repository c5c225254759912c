/*
 * Service-side base for a Binder interface: it registers itself under its descriptor and hands
 * incoming calls to the subclass's dispatchTransaction.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {
    protected BinderStub(String descriptor) {
        super();
        this.attachInterface(this, descriptor);
    }

    protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes up to 0xFFFFFF are user call codes and must carry this interface's token. Higher
        // codes go to Binder's own handling first and reach the subclass only if Binder declines
        // them.
        if (code <= 0xFFFFFF) {
            data.enforceInterface(this.getInterfaceDescriptor());
        } else if (super.onTransact(code, data, reply, flags)) {
            return true;
        }

        return dispatchTransaction(code, data, reply, flags);
    }
}
