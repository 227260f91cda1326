/*
 * Binder interface with three calls that each take a Bundle in and fill a Bundle out: authorize,
 * user info and logout. Proxy2 is the client side and marshals each call into a Parcel; Stub is
 * the server side, which unpacks it in onTransact and invokes the abstract method. Both sides must
 * agree on the wire format. A request carries the interface token, then an int flag of 1 or 0
 * saying whether an input bundle follows. A reply carries the exception header, a flag, then the
 * result bundle. Callers get an instance through asInterface and pass a result bundle that the
 * call fills in place.
 */
package cn.dradaria.oauthsdk.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OAuthAccountService extends IInterface {
    /**
     * The proxy writes this interface token and the stub enforces it; a mismatch makes
     * enforceInterface throw, so both ends must use this exact string.
     */
    public static String descripter = "cn.dradaria.oauthsdk.aidl.IOAuthAccountService";

    public static abstract class Stub extends Binder implements OAuthAccountService {
        /**
         * The marshalling code is the same for all three methods apart from the transaction code.
         */
        private static class Proxy2 implements OAuthAccountService {

            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void requestAuthorize(Bundle input, Bundle result) throws RemoteException {
                // Parcels come from a pool and are returned in the finally block even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(descripter);
                    if (input != null) {
                        data.writeInt(1);
                        input.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags of 0 make this a two-way call that blocks until the reply arrives.
                    remote.transact(TRANSACTION_requestAuthorize, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before any data
                    // is read.
                    reply.readException();
                    // The stub always writes 1 here, so the result gets filled; a 0 would leave
                    // the caller's bundle untouched, and result must be non-null.
                    if (0 != reply.readInt()) {
                        result.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestUserInfo(Bundle input, Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(descripter);
                    if (input != null) {
                        data.writeInt(1);
                        input.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_requestUserInfo, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        result.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestLogout(Bundle input, Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(descripter);
                    if (input != null) {
                        data.writeInt(1);
                        input.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_requestLogout, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        result.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        // ------ constant ------
        static final int TRANSACTION_requestAuthorize = IBinder.FIRST_CALL_TRANSACTION + 0;
        /**
         * Codes must match between the proxy and the remote implementation: requestAuthorize uses
         * FIRST_CALL_TRANSACTION plus zero, and each later method takes the next value.
         */
        static final int TRANSACTION_requestUserInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestLogout = IBinder.FIRST_CALL_TRANSACTION + 2;

        /**
         * Returns null for a null binder; uses the queried local interface only if it implements
         * this type, otherwise wraps the binder in Proxy2 so calls go through transact.
         */
        public static OAuthAccountService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(descripter);
            if (iin != null && iin instanceof OAuthAccountService) {
                return (OAuthAccountService) iin;
            } else {
                return new Proxy2(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            // interface
            if (code == INTERFACE_TRANSACTION) {
                // Answers the framework's descriptor query without running any method.
                reply.writeString(descripter);
                return true;
            }
            // method
            switch (code) {
                case TRANSACTION_requestAuthorize :
                    data.enforceInterface(descripter);
                    // Mirrors the proxy's flag: 0 means no input bundle, which is passed on as
                    // null.
                    Bundle input = (0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null);
                    Bundle result = new Bundle();
                    this.requestAuthorize(input, result);
                    reply.writeNoException();
                    // Always signals a result bundle, even when the implementation left it empty.
                    reply.writeInt(1);
                    // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the bundle as a return
                    // value.
                    result.writeToParcel(reply, 1);
                    return true;
                case TRANSACTION_requestUserInfo :
                    data.enforceInterface(descripter);
                    input = (0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null);
                    result = new Bundle();
                    this.requestUserInfo(input, result);
                    reply.writeNoException();
                    reply.writeInt(1);
                    result.writeToParcel(reply, 1);
                    return true;
                case TRANSACTION_requestLogout :
                    data.enforceInterface(descripter);
                    input = (0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null);
                    result = new Bundle();
                    this.requestLogout(input, result);
                    reply.writeNoException();
                    reply.writeInt(1);
                    result.writeToParcel(reply, 1);
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flag);
        }

    }

    /**
     * The output bundle is filled in place; through the proxy it receives whatever the remote side
     * put in its own result.
     */
    public void requestAuthorize(Bundle input, Bundle output) throws RemoteException;

    public void requestUserInfo(Bundle input, Bundle output) throws RemoteException;

    public void requestLogout(Bundle input, Bundle output) throws RemoteException;

}
