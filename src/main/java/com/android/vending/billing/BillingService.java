package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The billing service (in-app billing version 3) as the app uses it: a buy intent for a
 * subscription, and the subscriptions the user owns. The service is
 * found by binding to {@link #BIND_ACTION} in {@link #PLAY_PACKAGE}; {@link Stub#asInterface}
 * turns the binder it hands back into this interface.
 */
public interface BillingService extends IInterface {

    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    String PLAY_PACKAGE = "com.android.vending";

    /**
     * Bundle and result-intent keys, and the response codes, of the billing service.
     */
    String RESPONSE_CODE = "RESPONSE_CODE";
    String BUY_INTENT = "BUY_INTENT";
    String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    int RESULT_OK = 0;
    int RESULT_USER_CANCELED = 1;
    int RESULT_BILLING_UNAVAILABLE = 3;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /**
     * Base of a service in this process: its binder answers queryLocalInterface with itself.
     */
    abstract class Stub extends Binder implements BillingService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The local service behind the binder, or a proxy that calls the remote service; null for
         * a null binder.
         */
        public static BillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof BillingService) {
                return (BillingService) local;
            }
            return new Proxy(binder);
        }
    }

    /**
     * Calls the billing service in another process through its binder transactions.
     */
    class Proxy implements BillingService {
        private static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;

        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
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
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                String continuationToken) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(apiVersion);
                data.writeString(packageName);
                data.writeString(type);
                data.writeString(continuationToken);
                remote.transact(TRANSACTION_getPurchases, data, reply, 0);
                reply.readException();
                return readBundle(reply);
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        private static Bundle readBundle(Parcel reply) {
            if (reply.readInt() != 0) {
                return Bundle.CREATOR.createFromParcel(reply);
            }
            return null;
        }
    }
}
