package com.FenriRia.GooglePlay.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details, parsed from the store's JSON. */
public class SkuDetails
{
	private final String m_Sku;
	private final String m_Title;
	private final String m_Description;
	private final String m_Currency;
	private final String m_Price;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		JSONObject json = new JSONObject(jsonSkuDetails);
		// Only productId is required; every other field is an empty string when absent.
		m_Sku = json.getString("productId");
		m_Title = json.optString("title");
		m_Description = json.optString("description");
		m_Currency = json.optString("price_currency_code");
		// The price is kept as the string given, with its currency code held separately.
		m_Price = json.optString("price");
	}

	public String getSku() { return m_Sku; }
	public String getTitle() { return m_Title; }
	public String getDescription() { return m_Description; }
	public String getCurrency() { return m_Currency; }
	public String getPrice() { return m_Price; }
}
