/*
 * Declares the binder contract for billing calls and implements both sides of it. A caller in
 * another process gets a Proxy from Stub.asInterface. Each Proxy method writes the interface token
 * and the arguments into a Parcel, sends them with the method's transaction code, and reads back
 * either an exception or the result. On the serving side, Stub.onTransact checks the token, reads
 * the arguments in the same order, calls the abstract method a subclass implements, and writes the
 * result. Bundles cross in both directions behind an int flag, 1 for present and 0 for null, so
 * the argument order and this flag form a wire format that both sides must share.
 */
package com.hrm.android.market.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The binder interface InAppBillingService serves to other apps: the In-app Billing version 3
 * interface (isBillingSupported, getSkuDetails, getBuyIntent, getPurchases, consumePurchase),
 * written out by hand in the form the AIDL tool gives (Stub with onTransact, Proxy). Its
 * descriptor and its transaction codes (1 to 5, in the order above) are those of that interface,
 * so an app built with the usual IInAppBillingService.aidl can talk to it unchanged.
 * Results carry "RESPONSE_CODE": 0 ok, 1 user canceled, 2 service unavailable, 3 billing
 * unavailable, 4 item unavailable, 5 developer error, 6 error, 7 item already owned, 8 item not
 * owned.
 */
public interface IInAppBillingService extends IInterface {

    /**
     * RESPONSE_CODE only.
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * skusBundle holds "ITEM_ID_LIST" (ArrayList of SKU ids). The result holds "RESPONSE_CODE" and,
     * when 0, "DETAILS_LIST" (ArrayList of SKU details JSON texts).
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /**
     * The result holds "RESPONSE_CODE" and, when 0, "BUY_INTENT" (a PendingIntent of the
     * purchase screen, to be started for a result).
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    /**
     * The result holds "RESPONSE_CODE" and, when 0, "INAPP_PURCHASE_ITEM_LIST",
     * "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST" and, when there are more,
     * "INAPP_CONTINUATION_TOKEN".
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /**
     * RESPONSE_CODE only.
     */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * Server side: a subclass implements the five methods, and the Binder framework calls
     * onTransact for each incoming call; asInterface gives callers the matching client object.
     */
    abstract class Stub extends Binder implements IInAppBillingService {

        /**
         * Sent as the interface token on every call and checked by enforceInterface, which throws
         * a SecurityException when a caller sends a different interface name.
         */
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        /**
         * Proxy and onTransact must use the same offsets; renumbering one side without the other
         * sends calls to the wrong method.
         */
        static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getSkuDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface can find it
            // for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object in this process, otherwise a Proxy for the remote one.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy.
            if (obj == null) {
                return null;
            }
            // Callers in the same process get the object itself, so their calls go straight to the
            // methods without any parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            // In every other case, calls are marshalled through a new Proxy that wraps the remote
            // binder.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query with the name alone, without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isBillingSupported: {
                    // Each case checks the token first and then reads the arguments in exactly the
                    // order the Proxy wrote them; reading out of order would shift every later
                    // value.
                    data.enforceInterface(DESCRIPTOR);
                    int apiVersion = data.readInt();
                    String packageName = data.readString();
                    String type = data.readString();
                    int result = isBillingSupported(apiVersion, packageName, type);
                    // The reply must start with writeNoException because the Proxy calls
                    // readException before it reads the result.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSkuDetails: {
                    data.enforceInterface(DESCRIPTOR);
                    int apiVersion = data.readInt();
                    String packageName = data.readString();
                    String type = data.readString();
                    // A leading int says whether a Bundle follows: nonzero means one does, and 0
                    // means the argument was null.
                    Bundle skusBundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle result = getSkuDetails(apiVersion, packageName, type, skusBundle);
                    reply.writeNoException();
                    // Uses the same presence flag, so a null result reaches the caller as null.
                    writeBundle(reply, result);
                    return true;
                }
                case TRANSACTION_getBuyIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    int apiVersion = data.readInt();
                    String packageName = data.readString();
                    String sku = data.readString();
                    String type = data.readString();
                    String developerPayload = data.readString();
                    Bundle result = getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
                    reply.writeNoException();
                    writeBundle(reply, result);
                    return true;
                }
                case TRANSACTION_getPurchases: {
                    data.enforceInterface(DESCRIPTOR);
                    int apiVersion = data.readInt();
                    String packageName = data.readString();
                    String type = data.readString();
                    String continuationToken = data.readString();
                    Bundle result = getPurchases(apiVersion, packageName, type, continuationToken);
                    reply.writeNoException();
                    writeBundle(reply, result);
                    return true;
                }
                case TRANSACTION_consumePurchase: {
                    data.enforceInterface(DESCRIPTOR);
                    int apiVersion = data.readInt();
                    String packageName = data.readString();
                    String purchaseToken = data.readString();
                    int result = consumePurchase(apiVersion, packageName, purchaseToken);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling, which answers the framework's
                    // own transactions and otherwise reports the call as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The flag written here must match readBundle on the other side: either 1 followed by the
         * Bundle, or 0 alone.
         */
        private static void writeBundle(Parcel reply, Bundle bundle) {
            if (bundle != null) {
                reply.writeInt(1);
                // PARCELABLE_WRITE_RETURN_VALUE tells the Bundle that it is being written as a
                // return value rather than as an argument.
                bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
        }

        private static Bundle readBundle(Parcel reply) {
            // Any nonzero flag counts as present, which matches the 1 that writeBundle writes.
            return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
        }

        /**
         * Client side: turns each method call into a transact on the remote binder and keeps no
         * state besides that binder.
         */
        private static class Proxy implements IInAppBillingService {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than itself, so asBinder on a Proxy gives the
                // object another asInterface call or linkToDeath needs.
                return remote;
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                // As in every Proxy method, both parcels come from the pool and are recycled in
                // finally, reply first, even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, because onTransact's enforceInterface reads it
                    // before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);
                    // Flags 0 make this a two-way call: transact blocks until the server has
                    // written the reply.
                    remote.transact(TRANSACTION_isBillingSupported, data, reply, 0);
                    // Rethrows an exception the server wrote into the reply; the result is read
                    // only after that.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);
                    // Mirrors the read in onTransact; leaving out the flag would make the server
                    // read the Bundle's own data as the flag.
                    if (skusBundle != null) {
                        data.writeInt(1);
                        // Flags are 0 because the Bundle is an argument here, not a return value.
                        skusBundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_getSkuDetails, data, reply, 0);
                    reply.readException();
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(sku);
                    data.writeString(type);
                    // developerPayload may be null; writeString records null, and readString on
                    // the server gives null back.
                    data.writeString(developerPayload);
                    remote.transact(TRANSACTION_getBuyIntent, data, reply, 0);
                    reply.readException();
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);
                    // A null continuationToken crosses as null in the same way.
                    data.writeString(continuationToken);
                    remote.transact(TRANSACTION_getPurchases, data, reply, 0);
                    reply.readException();
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(purchaseToken);
                    remote.transact(TRANSACTION_consumePurchase, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
