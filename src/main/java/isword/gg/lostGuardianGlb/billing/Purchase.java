/*
 * Parses the store's purchase JSON once at construction and keeps the raw data and signature
 * beside the two values read from it.
 */
package isword.gg.lostGuardianGlb.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase: the store's purchase JSON and its signature. */
public class Purchase {
	private final String purchaseData;
	private final String signature;
	private final String sku;
	private final String token;

	public Purchase(String purchaseData, String signature) throws JSONException {
		this.purchaseData = purchaseData;
		this.signature = signature;
		JSONObject o = new JSONObject(purchaseData);
		// getString throws when productId is absent, so every Purchase has a SKU. A missing
		// purchaseToken becomes an empty string through optString, which BillingHelper.consumeOne
		// rejects.
		sku = o.getString("productId");
		token = o.optString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getPurchaseData() {
		return purchaseData;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase: " + purchaseData;
	}
}
