package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon's in-app purchasing SDK (not served here): the answer to a purchase
 * request, with the receipt when it was paid.
 */
public class PurchaseResponse
{
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED }

	private final String sku;
	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	/**
	 * Amazon's SDK also has INVALID_SKU and ALREADY_ENTITLED.
	 */
	PurchaseResponse(String sku, PurchaseRequestStatus status, Receipt receipt)
	{
		this.sku = sku;
		this.status = status;
		this.receipt = receipt;
	}

	public String getSku()
	{
		return sku;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus()
	{
		return status;
	}

	public Receipt getReceipt()
	{
		return receipt;
	}
}
