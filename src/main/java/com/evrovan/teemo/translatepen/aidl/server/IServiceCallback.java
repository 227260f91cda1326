/*
 * Carries three calls from a service to a client-side callback over Binder. Stub receives
 * transactions, checks the interface token and runs the matching method; Proxy packs each call
 * into a Parcel and waits for the reply. asInterface picks between them, so a caller in the same
 * process gets the Stub itself and skips parcelling.
 */
package com.evrovan.teemo.translatepen.aidl.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The callback a bound client gives AIDLService (the binder interface its .aidl file describes). */
public interface IServiceCallback extends IInterface {
    void onFinished() throws RemoteException;
    boolean isActive() throws RemoteException;
    void setPaused(boolean paused) throws RemoteException;

    abstract class Stub extends Binder implements IServiceCallback {
        static final String DESCRIPTOR = "com.evrovan.teemo.translatepen.aidl.server.IServiceCallback";
        /**
         * Codes run consecutively, so onTransact can tell its own calls from system ones by a
         * range check.
         */
        static final int ON_FINISHED = FIRST_CALL_TRANSACTION, IS_ACTIVE = FIRST_CALL_TRANSACTION + 1, SET_PAUSED = FIRST_CALL_TRANSACTION + 2;

        public Stub() { attachInterface(this, DESCRIPTOR); }

        public static IServiceCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IServiceCallback ? (IServiceCallback) local : new Proxy(obj);
        }

        @Override public IBinder asBinder() { return this; }

        @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Other codes, such as the interface query, go to Binder's default handling.
            if (code < ON_FINISHED || code > SET_PAUSED) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            if (code == ON_FINISHED) onFinished();
            else if (code == SET_PAUSED) setPaused(data.readInt() != 0);
            // The no-exception marker comes before the result, matching the Proxy reading
            // readException and then readInt.
            reply.writeNoException();
            if (code == IS_ACTIVE) reply.writeInt(isActive() ? 1 : 0);
            return true;
        }

        private static class Proxy implements IServiceCallback {
            private final IBinder remote;
            Proxy(IBinder remote) { this.remote = remote; }
            @Override public IBinder asBinder() { return remote; }

            /**
             * Two-way call (flags 0); the request parcel is recycled here and the reply returned
             * for the caller to read and recycle. A null arg writes nothing.
             */
            private Parcel call(int code, Integer arg) throws RemoteException {
                Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null) data.writeInt(arg);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally { data.recycle(); }
            }

            @Override public void onFinished() throws RemoteException { call(ON_FINISHED, null).recycle(); }
            @Override public boolean isActive() throws RemoteException {
                Parcel reply = call(IS_ACTIVE, null);
                // Any non-zero int is true, mirroring the 1 or 0 written by onTransact.
                try { return reply.readInt() != 0; } finally { reply.recycle(); }
            }
            @Override public void setPaused(boolean paused) throws RemoteException { call(SET_PAUSED, paused ? 1 : 0).recycle(); }
        }
    }
}
