package com.FenriRia.GooglePlay.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The owned purchases and the product details that a query found. */
public class Inventory
{
	private final Map<String, SkuDetails> m_SkuMap = new LinkedHashMap<String, SkuDetails>();
	/**
	 * Keyed by SKU: a second entry for the same SKU replaces the first, and insertion order is
	 * kept.
	 */
	private final Map<String, Purchase> m_PurchaseMap = new LinkedHashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) { return m_SkuMap.get(sku); }
	public Purchase getPurchase(String sku) { return m_PurchaseMap.get(sku); }
	/**
	 * These return copies, so changing the list leaves the inventory as it is.
	 */
	public List<String> getAllOwnedSkus() { return new ArrayList<String>(m_PurchaseMap.keySet()); }
	public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(m_PurchaseMap.values()); }

	void addSkuDetails(SkuDetails details) { m_SkuMap.put(details.getSku(), details); }
	void addPurchase(Purchase purchase) { m_PurchaseMap.put(purchase.getSku(), purchase); }
}
