package isword.gg.lostGuardianGlb.billing;

import java.util.HashMap;
import java.util.Map;

/** SKU details and owned purchases found by an inventory query, by SKU. */
public class Inventory {
	private final Map<String, SkuDetails> details = new HashMap<>();
	private final Map<String, Purchase> purchases = new HashMap<>();

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public void addSkuDetails(SkuDetails d) {
		details.put(d.getSku(), d);
	}

	public void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}
}
