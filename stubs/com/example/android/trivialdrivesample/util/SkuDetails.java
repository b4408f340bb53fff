package com.example.android.trivialdrivesample.util;

/**
 * Stand-in (see IabHelper): an item's price as the store shows it.
 */
public class SkuDetails {
	private final String sku;
	private final String price;

	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
