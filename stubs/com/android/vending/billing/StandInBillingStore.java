// Stand-in for the Play Store's billing service behind a Binder. It answers unpaid: it knows no
// products and owns nothing until a test's own call adds them, and a buy is answered as
// user-cancelled unless a test's own call sells that item. It does no signing: a purchase
// carries the signature the test gives it.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingStore extends IInAppBillingService.Stub {
    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, String[]> products = new LinkedHashMap<>();   // sku -> {type, details JSON}
    private final Map<String, String[]> owned = new LinkedHashMap<>();      // sku -> {type, purchase JSON, signature, token}
    private final Map<String, String[]> sales = new LinkedHashMap<>();      // sku -> {purchase JSON, signature}

    public StandInBillingStore(Context context) {
        this.context = context;
    }

    /** Test call: the store knows this product. */
    public void addProduct(String sku, String type, String title, String description, String price, String currency) throws JSONException {
        JSONObject details = new JSONObject().put("productId", sku).put("type", type).put("title", title)
                .put("description", description).put("price", price).put("price_currency_code", currency);
        products.put(sku, new String[] {type, details.toString()});
    }

    /** Test call: the user owns this purchase, signed by the test's own key. */
    public void addOwnedPurchase(String type, String purchaseJson, String signature) throws JSONException {
        JSONObject purchase = new JSONObject(purchaseJson);
        owned.put(purchase.getString("productId"), new String[] {type, purchaseJson, signature, purchase.optString("purchaseToken")});
    }

    /** Test call: the next buy of this purchase's item is paid, and answered with it. */
    public void sellOnNextBuy(String purchaseJson, String signature) throws JSONException {
        sales.put(new JSONObject(purchaseJson).getString("productId"), new String[] {purchaseJson, signature});
    }

    private static boolean knownType(String type) {
        return "inapp".equals(type) || "subs".equals(type);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && knownType(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] product = products.get(sku);
            if (product != null && product[0].equals(type)) {
                details.add(product[1]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
        Intent buyScreen = new Intent(context, StandInBuyActivity.class);
        String[] sale = sales.remove(sku);
        if (owned.containsKey(sku)) {
            buyScreen.putExtra("RESPONSE_CODE", ITEM_ALREADY_OWNED);
        } else if (sale != null) {
            try {
                addOwnedPurchase(type, sale[0], sale[1]);
            } catch (JSONException e) {
                throw new RemoteException(e.getMessage());
            }
            buyScreen.putExtra("RESPONSE_CODE", OK);
            buyScreen.putExtra("INAPP_PURCHASE_DATA", sale[0]);
            buyScreen.putExtra("INAPP_DATA_SIGNATURE", sale[1]);
        } else {
            buyScreen.putExtra("RESPONSE_CODE", USER_CANCELED);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            if (purchase.getValue()[0].equals(type)) {
                skus.add(purchase.getKey());
                data.add(purchase.getValue()[1]);
                signatures.add(purchase.getValue()[2]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            if (purchase.getValue()[3].equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }
}
