package com.FenriRia.GooglePlay.Utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API v3). Every purchase, from the inventory or
 * from a purchase result, is accepted only when its signature verifies (SHA1withRSA) against the
 * public key given to the constructor.
 */
public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative codes are raised by this helper itself, not returned by the store.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }

	private final Context m_Context;
	private final String m_SignatureBase64;
	/**
	 * Async results are posted here, so their listeners always run on the main thread.
	 */
	private final Handler m_UiHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService m_Service;
	private boolean m_SubscriptionsSupported;
	private int m_RequestCode;
	private String m_PurchasingItemType;
	private OnIabPurchaseFinishedListener m_PurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		// The application context outlives any activity, so holding it keeps no activity alive.
		m_Context = ctx.getApplicationContext();
		m_SignatureBase64 = base64PublicKey;
	}

	/** Binds to the billing service and reports whether in-app billing is supported. */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		ServiceConnection connection = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// Later calls then see no service and report billing as unavailable.
				m_Service = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				m_Service = IInAppBillingService.Stub.asInterface(service);
				// Both support checks finish before the listener hears of setup.
				listener.onIabSetupFinished(checkBillingSupported());
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// A failed bind gets no connection callback, so the listener is answered here instead.
		if (!m_Context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE))
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	private IabResult checkBillingSupported()
	{
		if (m_Service == null)
		{
			return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		}
		try
		{
			String packageName = m_Context.getPackageName();
			// 3 is the billing API version, passed to every service call.
			int response = m_Service.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				return new IabResult(response, "Error checking for billing v3 support.");
			}
			// Missing subscription support leaves setup successful and only turns off subscription
			// calls.
			m_SubscriptionsSupported = m_Service.isBillingSupported(3, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		}
		catch (Exception e)
		{
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/**
	 * The flow's request code and listener are kept first, so that a caller whose launch throws
	 * can still end the flow through handleActivityResult.
	 */
	private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		m_RequestCode = requestCode;
		m_PurchaseListener = listener;
		m_PurchasingItemType = itemType;
		// This ends the flow synchronously, before the service is touched.
		if (itemType.equals(ITEM_TYPE_SUBS) && !m_SubscriptionsSupported)
		{
			endPurchaseFlow(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."));
			return;
		}
		try
		{
			Bundle buyIntentBundle = m_Service.getBuyIntent(3, m_Context.getPackageName(), sku, itemType, extraData);
			// A non-OK code ends the flow before the buy intent is read.
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				endPurchaseFlow(new IabResult(response, "Unable to buy item"));
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The result returns through the activity's onActivityResult, which has to pass it on
			// to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (android.content.IntentSender.SendIntentException e)
		{
			endPurchaseFlow(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."));
		}
		catch (android.os.RemoteException e)
		{
			endPurchaseFlow(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"));
		}
	}

	private void endPurchaseFlow(IabResult result)
	{
		// Cleared before the call, so a flow the listener starts anew keeps its own listener.
		OnIabPurchaseFinishedListener listener = m_PurchaseListener;
		m_PurchaseListener = null;
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Hands the purchase flow's activity result to its listener. Returns true when the request
	 * code is the purchase's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the last launch's request code is claimed; other results return false for the
		// caller to handle.
		if (requestCode != m_RequestCode)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = m_PurchaseListener;
		m_PurchaseListener = null;
		// No flow is pending, so the result is claimed but dropped.
		if (listener == null)
		{
			return true;
		}
		if (data == null)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE counts as OK here.
		int responseCode = getResponseCode(data.getExtras());
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK)
		{
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// The item type is the one recorded at launch.
			Purchase purchase = verifiedPurchase(m_PurchasingItemType, purchaseData, dataSignature);
			if (purchase == null)
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
			}
			else
			{
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			}
		}
		else if (resultCode == Activity.RESULT_OK)
		{
			// RESULT_OK with a store error code, such as 7 for an item already owned.
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
		}
		else
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/** Reads the owned purchases and, when asked, the details of the owned and the extra SKUs. */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException
	{
		// Blocks on several service calls; queryInventoryAsync runs it on its own thread.
		if (m_Service == null)
		{
			throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		}
		Inventory inventory = new Inventory();
		try
		{
			// Purchases come first because querySkuDetails asks for the SKUs owned so far.
			queryPurchases(inventory, ITEM_TYPE_INAPP);
			if (querySkuDetails)
			{
				querySkuDetails(inventory, ITEM_TYPE_INAPP, moreSkus);
			}
			// Subscriptions are skipped without error when setup found them unsupported.
			if (m_SubscriptionsSupported)
			{
				queryPurchases(inventory, ITEM_TYPE_SUBS);
				if (querySkuDetails)
				{
					querySkuDetails(inventory, ITEM_TYPE_SUBS, moreSkus);
				}
			}
		}
		catch (android.os.RemoteException e)
		{
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		}
		return inventory;
	}

	/** Runs queryInventory off the UI thread and answers on it. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// Success stands unless queryInventory throws, in which case the inventory stays
				// null.
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inventory = null;
				try
				{
					inventory = queryInventory(querySkuDetails, moreSkus);
				}
				catch (IabException e)
				{
					result = e.getResult();
				}
				final IabResult finalResult = result;
				final Inventory finalInventory = inventory;
				m_UiHandler.post(new Runnable()
				{
					public void run()
					{
						listener.onQueryInventoryFinished(finalResult, finalInventory);
					}
				});
			}
		}, "queryInventoryAsync").start();
	}

	/** Consumes the purchase off the UI thread, so the store no longer owns it, and answers on the UI thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
				try
				{
					// Only in-app items are consumable; any other type fails without a service
					// call.
					if (!purchase.getItemType().equals(ITEM_TYPE_INAPP))
					{
						result = new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
					}
					else
					{
						int response = m_Service.consumePurchase(3, m_Context.getPackageName(), purchase.getToken());
						if (response != BILLING_RESPONSE_RESULT_OK)
						{
							result = new IabResult(response, "Error consuming sku " + purchase.getSku());
						}
					}
				}
				catch (Exception e)
				{
					// Any exception, RemoteException included, becomes IABHELPER_REMOTE_EXCEPTION.
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
				}
				final IabResult finalResult = result;
				m_UiHandler.post(new Runnable()
				{
					public void run()
					{
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}, "consumeAsync").start();
	}

	private void queryPurchases(Inventory inventory, String itemType) throws android.os.RemoteException, IabException
	{
		// A null token asks for the first page; each page gives the next one's token, and an empty
		// or missing token ends the loop.
		String continueToken = null;
		do
		{
			Bundle ownedItems = m_Service.getPurchases(3, m_Context.getPackageName(), itemType, continueToken);
			int response = getResponseCode(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				throw new IabException(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists run in parallel: signature i signs purchase data i.
			if (purchaseDataList == null || signatureList == null)
			{
				throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
			}
			for (int i = 0; i < purchaseDataList.size(); ++i)
			{
				// A purchase that fails verification is left out instead of failing the query.
				Purchase purchase = verifiedPurchase(itemType, purchaseDataList.get(i), signatureList.get(i));
				if (purchase != null)
				{
					// Keyed by SKU, so a later purchase of the same SKU replaces an earlier one.
					inventory.addPurchase(purchase);
				}
			}
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		}
		while (!TextUtils.isEmpty(continueToken));
	}

	private void querySkuDetails(Inventory inventory, String itemType, List<String> moreSkus) throws android.os.RemoteException, IabException
	{
		ArrayList<String> skuList = new ArrayList<String>();
		// Owned SKUs of this type, then the extra ones, each once: owned [a] and extra [a, b] ask
		// for [a, b].
		for (Purchase purchase : inventory.getAllPurchases())
		{
			if (purchase.getItemType().equals(itemType))
			{
				skuList.add(purchase.getSku());
			}
		}
		if (moreSkus != null)
		{
			for (String sku : moreSkus)
			{
				if (!skuList.contains(sku))
				{
					skuList.add(sku);
				}
			}
		}
		// With no SKUs to ask about, no service call is made.
		if (skuList.isEmpty())
		{
			return;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle skuDetails = m_Service.getSkuDetails(3, m_Context.getPackageName(), itemType, querySkus);
		int response = getResponseCode(skuDetails);
		ArrayList<String> details = skuDetails.getStringArrayList("DETAILS_LIST");
		if (response != BILLING_RESPONSE_RESULT_OK || details == null)
		{
			// An OK code without a details list is reported as IABHELPER_BAD_RESPONSE.
			throw new IabException(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Error querying sku details.");
		}
		for (String json : details)
		{
			try
			{
				inventory.addSkuDetails(new SkuDetails(json));
			}
			catch (org.json.JSONException e)
			{
				// One unparsable entry fails the whole query.
				throw new IabException(IABHELPER_BAD_RESPONSE, "Bad sku details: " + json);
			}
		}
	}

	private static int getResponseCode(Bundle bundle)
	{
		// A missing code or a null bundle counts as OK; a non-numeric value counts as
		// IABHELPER_BAD_RESPONSE.
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		if (code == null)
		{
			return BILLING_RESPONSE_RESULT_OK;
		}
		return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
	}

	/** The purchase, when its data verifies against its signature; else null. */
	private Purchase verifiedPurchase(String itemType, String purchaseData, String signature)
	{
		// Missing data, signature or key rejects the purchase without attempting verification.
		if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(m_SignatureBase64))
		{
			Log.e(TAG, "Purchase verification failed: missing data.");
			return null;
		}
		try
		{
			// The key is a Base64 X.509 RSA public key, parsed again on every call.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(m_SignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the JSON's UTF-8 bytes exactly as received, so the text must
			// not be re-serialised first.
			sig.update(purchaseData.getBytes("UTF-8"));
			if (!sig.verify(Base64.decode(signature, Base64.DEFAULT)))
			{
				Log.e(TAG, "Signature verification failed.");
				return null;
			}
			// JSON that verifies but lacks productId throws here and is rejected by the catch
			// below.
			return new Purchase(itemType, purchaseData, signature);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Purchase verification failed: " + e);
			return null;
		}
	}
}
