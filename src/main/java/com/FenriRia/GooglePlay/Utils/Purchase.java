package com.FenriRia.GooglePlay.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: its signed JSON and that JSON's signature. */
public class Purchase
{
	private final String m_ItemType;
	private final String m_OriginalJson;
	private final String m_Signature;
	private final String m_Sku;
	private final String m_Token;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
	{
		m_ItemType = itemType;
		m_OriginalJson = jsonPurchaseInfo;
		m_Signature = signature;
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		// productId is required; without it the constructor throws JSONException.
		m_Sku = json.getString("productId");
		// The token is read from "token", else "purchaseToken", else an empty string.
		m_Token = json.optString("token", json.optString("purchaseToken"));
	}

	public String getItemType() { return m_ItemType; }
	public String getOriginalJson() { return m_OriginalJson; }
	public String getSignature() { return m_Signature; }
	public String getSku() { return m_Sku; }
	public String getToken() { return m_Token; }
}
