/*
 * Client-side base for a remote Binder interface. Subclasses build a request with newParcel, which
 * writes the descriptor token the stub checks, and send it with transact or transactOneway. Both
 * send methods recycle the request parcel.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteInterfaceBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteInterfaceBase(IBinder binder, String descriptor) {
        super();
        this.binder = binder;
        this.descriptor = descriptor;
    }

    protected final Parcel newParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final void transact(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, parcel, reply, 0);
            // Rethrows any exception the remote side wrote into the reply, before the finally
            // block recycles it.
            reply.readException();
        } finally {
            parcel.recycle();
            reply.recycle();
        }
    }

    protected final void transactOneway(int code, Parcel parcel) {
        try {
            try {
                // Flag 1 makes the call one-way, so there is no reply parcel and the caller does
                // not wait for the remote side.
                this.binder.transact(code, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
        } catch (RemoteException e) {
            // The checked RemoteException is rethrown unchecked, so this method declares no throws
            // clause.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
