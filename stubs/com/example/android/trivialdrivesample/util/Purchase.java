package com.example.android.trivialdrivesample.util;

/**
 * Stand-in (see IabHelper): one bought item. The stand-in service signs nothing.
 */
public class Purchase {
	private final String sku;
	private final String token = Long.toHexString(System.nanoTime());

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public String getOriginalJson() {
		return "{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}";
	}

	/**
	 * Always empty; the sample returns the store-supplied signature.
	 */
	public String getSignature() {
		return "";
	}

	@Override
	public String toString() {
		return "Purchase:" + getOriginalJson();
	}
}
