/*
 * Bridges a Unity game to Google Play in-app billing through a shared IabHelper and reports every
 * outcome to one Unity object with UnitySendMessage. InitializeBudgeStore must run first: it
 * creates the request lists and starts helper setup on the UI thread, and only a successful setup
 * sets m_IsHelperInitialized, which gates purchases and queries. Product-information requests
 * queue in a pending list, which QueryInventory moves into the in-flight list. A single inventory
 * listener answers them and starts another query if more IDs were queued meanwhile; restores reuse
 * that listener, marked by m_IsRestoringPurchases. A purchase stores its product ID in static
 * state, launches the proxy activity, and stays open until the purchase-finished listener clears
 * that ID.
 */
package com.FenriRia.GooglePlay;

import android.content.Intent;
import android.util.Log;

import com.FenriRia.GooglePlay.Utils.IabException;
import com.FenriRia.GooglePlay.Utils.IabHelper;
import com.FenriRia.GooglePlay.Utils.IabResult;
import com.FenriRia.GooglePlay.Utils.Inventory;
import com.FenriRia.GooglePlay.Utils.Purchase;
import com.FenriRia.GooglePlay.Utils.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FenriRia_GooglePlay
{
	private static String m_Base64EncodedPublicKey;
	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage call.
	 */
	private static String m_CallbackObjectName;
	/**
	 * Public so the proxy activity can drive purchase flows and forward activity results through
	 * this same helper; null until the UI-thread task in InitBilling runs.
	 */
	public static IabHelper m_Helper;

	private static boolean m_IsHelperInitialized = false;
	/**
	 * Prevents overlapping async inventory queries; set by QueryInventory and RestorePurchases and
	 * cleared only at the end of the inventory listener.
	 */
	private static boolean m_IsRequestingProductInformation = false;

	/**
	 * IDs asked for while no query could start, kept without duplicates until the next
	 * QueryInventory takes them.
	 */
	private static ArrayList <String> m_PendingProductRequestIds ;
	/**
	 * IDs of the query in flight; the listener reads this list when the async query finishes, so
	 * nothing may refill it in between.
	 */
	private static ArrayList <String> m_ProductRequestIds ;
	/**
	 * Non-empty while a purchase is in progress, which makes BuyAsset ignore further calls until
	 * the purchase listener resets it to "".
	 */
	private static String m_ProductIdForPurchase = "";
	private static String m_DeveloperPayload = "";
	private static boolean m_IsSubscription;
	private static boolean m_IsRestoringPurchases = false;
	private static boolean m_IsDevMode = false;
	private static String TAG = "FenriRia_GooglePlay";

	/**
	 * Shared by product-information queries and restores, so it answers whichever query set the
	 * in-flight flag.
	 */
	private static IabHelper.QueryInventoryFinishedListener m_QueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
	{
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
			if (result.isFailure())
	        {
				DevModeLogError ("Error retrieving inventory: " + result);
			}
	        else
	        {
		        // Sends details only for the IDs this query asked for, not for everything in the
		        // inventory.
		        for (int i = 0; i < m_ProductRequestIds.size(); i++)
		        {
		        	SendSkuDetailsToUnity (inventory.getSkuDetails(m_ProductRequestIds.get(i)));
			    }

			    m_ProductRequestIds.clear();

			    // Restore replies as comma-terminated owned SKUs, e.g. owned "a" and "b" give
			    // "a,b,".
			    if (m_IsRestoringPurchases)
				{
	        		m_IsRestoringPurchases = false;
	        		List<String> owned = inventory.getAllOwnedSkus();
	        		String receipt = "";

	        		for(int i = 0; i < owned.size(); ++i)
	        		{
	        			receipt = String.format("%s%s%s", receipt, owned.get(i), ",");
					}

					UnityPlayer.UnitySendMessage(m_CallbackObjectName, "RestoreCompleted", receipt);
	        	}
			}

			// Cleared on failure too, otherwise every later query or restore would stay blocked.
			m_IsRequestingProductInformation = false;

			// IDs queued while this query ran are fetched now instead of waiting for another
			// GetProductInformation call.
			if (m_PendingProductRequestIds.size() > 0)
			{
				QueryInventory ();
			}
        }

		private void SendSkuDetailsToUnity (SkuDetails skuDetails)
        {
			// Skipping here means Unity never receives a half-filled product block.
			if (skuDetails == null)
			{
				DevModeLogDebug ("Attempted SendSkuDetailsToUnity with null skuDetails");
				return;
			}

        	// ProductIdStart and ProductIdEnd bracket the fields of one product so the receiver
        	// can group them.
        	UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductIdStart", skuDetails.getSku());
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductTitle", skuDetails.getTitle());
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductDescription", skuDetails.getDescription());
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductCurrency", skuDetails.getCurrency());
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductPrice", skuDetails.getPrice());
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductIdEnd", skuDetails.getSku());
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "ProductStoreCountry", skuDetails.getCurrency().toString());
		}
	};

	public static void BuyAsset (String productId)
	{
		BuyAsset (productId, "");
	}

	/**
	 * The one-argument overload passes an empty developer payload.
	 */
	public static void BuyAsset (String productId, String developerPayload)
	{
		if (!m_IsHelperInitialized)
		{
			DevModeLogError ("Getting Product Information before Store is initialized");
			return;
		}

		// Only one purchase at a time; a call during an open purchase is silently dropped.
		if (!m_ProductIdForPurchase.isEmpty() || productId == null)
        {
    		return;
        }

		// Product ids containing "month" are bought as subscriptions
		m_IsSubscription = productId.toLowerCase().contains("month");

		// Already-owned one-time products are reported without opening the store; this check runs
		// a synchronous queryInventory on the caller's thread.
		if (IsProductPurchased(productId) && !m_IsSubscription)
        {
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "PurchaseCompleteAlreadyOwn", productId);
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "PurchaseTransactionOver", "");
			return;
        }

		// Kept in static fields because the UI-thread task reads them later and the purchase
		// listener reports m_ProductIdForPurchase.
		m_ProductIdForPurchase = productId;
		m_DeveloperPayload = developerPayload;

		// The flow runs in its own activity so that activity's onActivityResult can hand the
		// result back to the helper.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(UnityPlayer.currentActivity, FenriRia_GooglePlay_ProxyActivity.class);
				intent.putExtra("product", m_ProductIdForPurchase);
				intent.putExtra("developerPayload", m_DeveloperPayload);
				intent.putExtra("isSubscription", m_IsSubscription);
				UnityPlayer.currentActivity.startActivity(intent);
			}
		});
	}

	public static boolean CanMakePurchases ()
	{
		return m_IsHelperInitialized;
	}

	public static void CancelPurchase ()
	{
		return;
	}

	/**
	 * Finds the purchase through a synchronous inventory query; an unowned product is ignored, and
	 * the listener only logs in dev mode.
	 */
	public static void ConsumePurchase (final String productId)
	{
		try
		{
			Purchase purchase = m_Helper.queryInventory(true, null).getPurchase(productId);
			if(purchase != null)
			{
				m_Helper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener()
				{
					public void onConsumeFinished(Purchase purchase, IabResult result)
					{
						DevModeLogError("Purchase " + productId + " is consumed.");
					}
				});
			}
		}
		catch (IabException e)
		{
			DevModeLogError("ConsumePurchase (productId == " + productId + ") Failed.");
		}
	}

	/**
	 * Logging stays silent unless dev mode was requested at initialization.
	 */
	private static void DevModeLogDebug (String message)
	{
		if (m_IsDevMode)
		{
			Log.d(TAG, message);
		}
	}

	private static void DevModeLogError (String message)
	{
		if (m_IsDevMode)
		{
			Log.e(TAG, message);
		}
	}

	public static void GetProductInformation (String productId)
	{
		// The ID is queued even when no query can start yet, so a later query picks it up.
		if (!m_PendingProductRequestIds.contains(productId))
		{
			m_PendingProductRequestIds.add (productId);
		}

		if (!m_IsHelperInitialized || m_IsRequestingProductInformation)
		{
			DevModeLogError ("Getting Product Information before Store is initialized");
			return;
		}

		QueryInventory();
	}

	/**
	 * On successful setup this marks the store ready, sends the owned receipts right away and asks
	 * Unity to trigger RestoreOnFirstLaunch.
	 */
	private static void InitBilling ()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_Helper = new IabHelper(UnityPlayer.currentActivity, m_Base64EncodedPublicKey);

				m_Helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
				{
					public void onIabSetupFinished(IabResult result)
					{
						if (!result.isSuccess())
						{
							DevModeLogError("Problem setting up In-App Billing: " + result);
						}
						else
						{
							m_IsHelperInitialized = true;
							RequestReceipt();
							UnityPlayer.UnitySendMessage(m_CallbackObjectName, "RestoreOnFirstLaunch","");
						}
					}
				});
			}
		});
	}

	/**
	 * Must precede every other call, since it creates the request lists the rest of the class
	 * dereferences; calling again discards queued IDs.
	 */
	public static void InitializeBudgeStore(String callbackObjectName, String base64EncodedPublicKey, boolean isDevMode)
	{
		m_CallbackObjectName = callbackObjectName;
		m_Base64EncodedPublicKey = base64EncodedPublicKey;
		m_ProductRequestIds = new ArrayList<String>();
		m_PendingProductRequestIds = new ArrayList<String>();
		m_IsDevMode = isDevMode;
		InitBilling();
	}

	/**
	 * Any query failure is reported as not purchased.
	 */
	public static boolean IsProductPurchased (String productId)
	{
		boolean isPurchased = false;

		try
		{
			isPurchased = m_Helper.queryInventory(true, null).getAllOwnedSkus().contains(productId);
		}
		catch (IabException e)
		{
			isPurchased = false;
			DevModeLogError("IsProductPurchased (productId == " + productId + ") Failed.");
		}

		return isPurchased;
	}

	private static void QueryInventory ()
	{
		if (m_IsRequestingProductInformation)
		{
			return;
		}

		m_IsRequestingProductInformation = true;
		// Snapshot of the pending IDs; emptying the pending list lets requests arriving during
		// this query wait for the next round.
		m_ProductRequestIds.clear ();
		for (String pendingId : m_PendingProductRequestIds)
        {
            m_ProductRequestIds.add (pendingId);
        }
		m_PendingProductRequestIds.clear ();
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_Helper.queryInventoryAsync(true, m_ProductRequestIds, m_QueryInventoryFinishedListener);
			}
		});
	}

	// Listener that's called when a purchase flow finishes
	public static IabHelper.OnIabPurchaseFinishedListener m_PurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if (purchase != null)
			{
				UnityPlayer.UnitySendMessage(m_CallbackObjectName, "PurchaseSignature", purchase.getSignature());
				UnityPlayer.UnitySendMessage(m_CallbackObjectName, "PurchaseReceipt", purchase.getOriginalJson());
			}
			
			// 7 = item already owned, 0 = OK, 1 = user canceled
			if (result.getResponse() == 7 || result.getResponse() == 0)
			{
				// Uses the stored ID because purchase can be null here.
				UnityPlayer.UnitySendMessage(m_CallbackObjectName, "PurchaseCompleted", m_ProductIdForPurchase);
			}
			else if (result.getResponse() == 1)
			{
				UnityPlayer.UnitySendMessage(m_CallbackObjectName, "PurchaseCancelled", m_ProductIdForPurchase);
			}
			else
			{
				UnityPlayer.UnitySendMessage(m_CallbackObjectName, "PurchaseFailed", m_ProductIdForPurchase);
			}

			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "PurchaseTransactionOver", "");
			// Clearing the ID is what lets the next BuyAsset start.
			m_ProductIdForPurchase = "";
		}
	};

	/**
	 * Builds {"InAppPurchaseReceipt":[...]}, inserting a "type" field before the last brace of
	 * each purchase's original JSON, e.g. {"orderId":"x"} of type inapp becomes
	 * {"orderId":"x","type":"inapp"}.
	 */
	public static void RequestReceipt ()
	{
		if (!m_IsHelperInitialized)
		{
			return;
		}

		try
		{
			List<Purchase> owned = m_Helper.queryInventory(true, null).getAllPurchases();
			StringBuilder result = new StringBuilder();
			result.append("{\"InAppPurchaseReceipt\":[");

			for (Purchase purchase : owned)
			{
				String inserted = ",\"type\":\"" + purchase.getItemType() + "\"";
				String receipt = purchase.getOriginalJson();

				int index = receipt.lastIndexOf("}");
				result.append(receipt.substring(0, index) + inserted + receipt.substring(index));

				// Adds a comma between entries, judged by the first equal element's index in the
				// list.
				if (owned.indexOf(purchase) < owned.size() - 1)
				{
					result.append(",");
				}
			}

			result.append("]}");
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "LoadAppReceipt", result.toString());
		}
		catch (IabException e)
		{
			DevModeLogError("RequestReceipt Failed.");
		}
	}

	/**
	 * When isFirstTime is true, sends the same comma-terminated owned-SKU list as a restore, but
	 * through a synchronous query.
	 */
	public static void RestoreOnFirstLaunch(final String products, final boolean isFirstTime)
	{
		if(isFirstTime)
		{
			try
			{
				List<String> owned = m_Helper.queryInventory(true, null).getAllOwnedSkus();
				String receipt = "";

				for(int i = 0; i < owned.size(); i++)
				{
					receipt = String.format("%s%s%s", receipt, owned.get(i), ",");
				}

				UnityPlayer.UnitySendMessage(m_CallbackObjectName, "RestoreCompleted", receipt);
			}
			catch (IabException e)
			{
				DevModeLogError("RestoreOnFirstLaunch Failed.");
			}
		}
	}


	/**
	 * products holds space-separated IDs, e.g. "a b" becomes ["a","b"]; their details reach Unity
	 * before RestoreCompleted through the shared listener.
	 */
	public static void RestorePurchases (final String products)
	{
		if (!m_IsHelperInitialized || m_IsRestoringPurchases || m_IsRequestingProductInformation)
		{
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, "RestoreFailed","");
			DevModeLogError ("Restoring Purchases before Store is initialized");
			return;
		}

		m_IsRestoringPurchases = true;
		// Marking a query in flight makes QueryInventory wait, and the listener fetches any IDs
		// queued meanwhile once the restore ends.
		m_IsRequestingProductInformation = true;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_Helper.queryInventoryAsync(true, new ArrayList<String>(Arrays.asList(products.split(" "))),  m_QueryInventoryFinishedListener);
			}
		});
	}
}
