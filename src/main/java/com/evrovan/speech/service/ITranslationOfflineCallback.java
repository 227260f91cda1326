/*
 * Carries results from the translation service back to its client. The client extends Stub and
 * hands it over through registerCallback, and the service wraps the received binder in Proxy via
 * asInterface. onTranslationResult uses code FIRST_CALL_TRANSACTION and onTranslationInitResult
 * uses FIRST_CALL_TRANSACTION + 1. Each Proxy method writes the token and its arguments in the
 * order onTransact reads them.
 */
package com.evrovan.speech.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Results of TranslationService back to its client (the Java form of the
 * ITranslationOfflineCallback AIDL).
 */
public interface ITranslationOfflineCallback extends IInterface {
    void onTranslationResult(String result, String type) throws RemoteException;

    void onTranslationInitResult(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements ITranslationOfflineCallback {
        /**
         * Must match the token checked by enforceInterface in the client's Stub.
         */
        private static final String DESCRIPTOR = "com.evrovan.speech.service.ITranslationOfflineCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITranslationOfflineCallback asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A callback object from the same process is used directly; any other binder is
            // wrapped in a Proxy.
            return local instanceof ITranslationOfflineCallback ? (ITranslationOfflineCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only the two known codes are handled here; any other code goes to Binder.
            if (code != FIRST_CALL_TRANSACTION && code != FIRST_CALL_TRANSACTION + 1) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            // Reads result, then type, the order in which the Proxy writes them.
            if (code == FIRST_CALL_TRANSACTION) onTranslationResult(data.readString(), data.readString());
            else onTranslationInitResult(data.readInt());
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ITranslationOfflineCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Flags 0 make the call blocking, so the sending thread waits until the client's
             * handler returns. Both parcels are recycled afterwards, so the caller must not reuse
             * data.
             */
            private void call(int method, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(FIRST_CALL_TRANSACTION + method, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTranslationResult(String result, String type) throws RemoteException {
                Parcel p = Parcel.obtain();
                p.writeInterfaceToken(DESCRIPTOR);
                p.writeString(result);
                p.writeString(type);
                call(0, p);
            }

            @Override
            public void onTranslationInitResult(int errorCode) throws RemoteException {
                Parcel p = Parcel.obtain();
                p.writeInterfaceToken(DESCRIPTOR);
                p.writeInt(errorCode);
                call(1, p);
            }
        }
    }
}
