/*
 * Binder interface through which a client updates a User and registers or unregisters an
 * IServiceCallback. Proxy writes the interface token and arguments and waits for the reply; Stub
 * checks the token, rebuilds the arguments and calls its own methods. Callbacks travel as binders,
 * so a callback from another process reaches the service as an IServiceCallback Proxy.
 */
package com.evrovan.teemo.translatepen.aidl.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** What AIDLService offers bound clients (the binder interface its .aidl file describes). */
public interface IUserServer extends IInterface {
    void updateUser(User user) throws RemoteException;
    void registerCallback(IServiceCallback cb) throws RemoteException;
    void unregisterCallback(IServiceCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements IUserServer {
        static final String DESCRIPTOR = "com.evrovan.teemo.translatepen.aidl.server.IUserServer";
        /**
         * Consecutive codes let onTransact range-check them.
         */
        static final int UPDATE_USER = FIRST_CALL_TRANSACTION, REGISTER = FIRST_CALL_TRANSACTION + 1, UNREGISTER = FIRST_CALL_TRANSACTION + 2;

        public Stub() { attachInterface(this, DESCRIPTOR); }

        public static IUserServer asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUserServer ? (IUserServer) local : new Proxy(obj);
        }

        @Override public IBinder asBinder() { return this; }

        @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Unknown codes fall back to Binder, which handles system transactions.
            if (code < UPDATE_USER || code > UNREGISTER) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            // A leading int marks whether a User follows; 0 yields a null user without reading
            // further.
            if (code == UPDATE_USER) updateUser(data.readInt() != 0 ? User.CREATOR.createFromParcel(data) : null);
            else {
                // A null binder gives a null callback; a binder from the same process comes back
                // as the original object.
                IServiceCallback cb = IServiceCallback.Stub.asInterface(data.readStrongBinder());
                if (code == REGISTER) registerCallback(cb); else unregisterCallback(cb);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IUserServer {
            private final IBinder remote;
            Proxy(IBinder remote) { this.remote = remote; }
            @Override public IBinder asBinder() { return remote; }

            private void call(int code, User user, IServiceCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only UPDATE_USER carries a user; both callback calls send one binder, null
                    // allowed.
                    if (code == UPDATE_USER) {
                        data.writeInt(user != null ? 1 : 0);
                        if (user != null) user.writeToParcel(data, 0);
                    } else data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    // Flags 0 waits for the reply, and readException rethrows anything the service
                    // reported.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally { reply.recycle(); data.recycle(); }
            }

            @Override public void updateUser(User user) throws RemoteException { call(UPDATE_USER, user, null); }
            @Override public void registerCallback(IServiceCallback cb) throws RemoteException { call(REGISTER, null, cb); }
            @Override public void unregisterCallback(IServiceCallback cb) throws RemoteException { call(UNREGISTER, null, cb); }
        }
    }
}
