/* Stand-in for the in-app billing helper's inventory: the SKUs bought. */
package com.example.android.trivialdrivesample.util;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
	private final Set<String> mSkus;

	Inventory(Set<String> skus) {
		mSkus = new HashSet<String>(skus);
	}

	public boolean hasPurchase(String sku) {
		return mSkus.contains(sku);
	}
}
