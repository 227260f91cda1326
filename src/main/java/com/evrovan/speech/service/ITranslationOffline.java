/*
 * Carries the translation calls across processes. The service extends Stub and receives
 * transactions in onTransact, and a client gets a Proxy from asInterface that writes each call
 * into a Parcel. Transaction codes are FIRST_CALL_TRANSACTION plus the method's place in
 * declaration order, 0 to 4. Each Proxy method writes its arguments in exactly the order the
 * matching case reads them, so a change to a signature has to be made on both sides together.
 */
package com.evrovan.speech.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of TranslationService (the Java form of the ITranslationOffline AIDL): load a
 * model, translate text, register the callback that gets the results, release.
 */
public interface ITranslationOffline extends IInterface {
    /**
     * Transaction 0; the boolean travels as an int, 1 or 0.
     */
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException;

    void initTranslation(String modelPath) throws RemoteException;

    void processTranslation(String data, int type, String expMessage) throws RemoteException;

    void registerCallback(ITranslationOfflineCallback callback) throws RemoteException;

    void releaseTranslation(String modelPath) throws RemoteException;

    abstract class Stub extends Binder implements ITranslationOffline {
        /**
         * Every Proxy call writes this token first, and onTransact checks it, so both processes
         * must use the same string.
         */
        private static final String DESCRIPTOR = "com.evrovan.speech.service.ITranslationOffline";

        /**
         * Attaching the interface is what lets queryLocalInterface find this object when a caller
         * in the same process holds its binder.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process, the Stub itself comes back and calls run as plain Java calls
         * without marshalling. Otherwise the binder is wrapped in a Proxy. A null binder gives
         * null.
         */
        public static ITranslationOffline asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITranslationOffline ? (ITranslationOffline) local : new Proxy(binder);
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
            // Codes outside FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 4 go to Binder's
            // default handling; for example, FIRST_CALL_TRANSACTION + 2 is processTranslation.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 4) return super.onTransact(code, data, reply, flags);
            // Throws SecurityException when the token written by the caller is not DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: basicTypes(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(), data.readString()); break;
                case 1: initTranslation(data.readString()); break;
                case 2: processTranslation(data.readString(), data.readInt(), data.readString()); break;
                // The callback arrives as a binder and is wrapped by the callback interface's
                // asInterface. A null binder becomes a null callback.
                case 3: registerCallback(ITranslationOfflineCallback.Stub.asInterface(data.readStrongBinder())); break;
                // Only code 4 reaches this branch, because the range was already checked.
                default: releaseTranslation(data.readString());
            }
            // Writes an empty status into the reply, so the Proxy's readException returns
            // normally.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ITranslationOffline {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private static Parcel args() {
                Parcel p = Parcel.obtain();
                p.writeInterfaceToken(DESCRIPTOR);
                return p;
            }

            /**
             * Flags 0 make the call synchronous: it waits until the service's method returns.
             * readException rethrows an exception written into the reply. Both parcels are
             * recycled here, so callers must not touch data afterwards.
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
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
                Parcel p = args();
                p.writeInt(anInt);
                p.writeLong(aLong);
                p.writeInt(aBoolean ? 1 : 0);
                p.writeFloat(aFloat);
                p.writeDouble(aDouble);
                p.writeString(aString);
                call(0, p);
            }

            @Override
            public void initTranslation(String modelPath) throws RemoteException {
                Parcel p = args();
                p.writeString(modelPath);
                call(1, p);
            }

            @Override
            public void processTranslation(String data, int type, String expMessage) throws RemoteException {
                Parcel p = args();
                p.writeString(data);
                p.writeInt(type);
                p.writeString(expMessage);
                call(2, p);
            }

            @Override
            public void registerCallback(ITranslationOfflineCallback callback) throws RemoteException {
                Parcel p = args();
                // A null callback is sent as a null binder.
                p.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(3, p);
            }

            @Override
            public void releaseTranslation(String modelPath) throws RemoteException {
                Parcel p = args();
                p.writeString(modelPath);
                call(4, p);
            }
        }
    }
}
