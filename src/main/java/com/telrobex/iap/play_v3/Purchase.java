package com.telrobex.iap.play_v3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its signed JSON data and the signature.
 */
public class Purchase
{
	private String itemType;
	private String sku;
	/**
	 * These stay empty, never null, for a Purchase built from a sku alone; toString relies on
	 * that.
	 */
	private String token = "";
	private String originalJson = "";
	private String signature = "";

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
	{
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		this.itemType = itemType;
		// A missing productId throws JSONException. A missing purchaseToken gives an empty token.
		this.sku = json.getString("productId");
		this.token = json.optString("purchaseToken");
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
	}

	/** A purchase that did not go through: it carries only the sku that was asked for. */
	Purchase(String itemType, String sku)
	{
		this.itemType = itemType;
		this.sku = sku;
	}

	public String getSku()
	{
		return sku;
	}

	public String getToken()
	{
		return token;
	}

	public String getOriginalJson()
	{
		return originalJson;
	}

	public String getSignature()
	{
		return signature;
	}

	public boolean isInAppPurchase()
	{
		return IabHelper.ITEM_TYPE_INAPP.equals(itemType);
	}

	@Override
	public String toString()
	{
		return "Purchase(" + itemType + "): " + (originalJson.length() > 0 ? originalJson : sku);
	}
}
