package com.telrobex.iap.play_v3;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the user owns, as the billing service listed them.
 */
public class Inventory
{
	private List<Purchase> purchases = new ArrayList<Purchase>();

	void addPurchase(Purchase purchase)
	{
		purchases.add(purchase);
	}

	public List<Purchase> getAllPurchases()
	{
		// A copy, so the caller can't change the inventory's own list.
		return new ArrayList<Purchase>(purchases);
	}
}
