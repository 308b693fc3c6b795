/*
 * Runs in-app purchases for a fixed list of SKUs through BillingHelper and checks each purchase
 * with a remote receipt validator before granting it. setupBilling creates the helper and, once
 * setup succeeds, queries inventory; queryListener records prices and re-validates owned
 * purchases. buyItem starts a purchase whose result reaches purchaseListener, which validates it
 * and either shows the result directly for remove.ads or consumes it, leaving consumeListener to
 * show the result. Each listener returns early once dispose has cleared helper.
 */
package isword.gg.lostGuardianGlb;

import android.content.Intent;
import android.os.AsyncTask;

import com.buffstudio.mysticguardian.R;

import isword.gg.lostGuardianGlb.billing.BillingHelper;
import isword.gg.lostGuardianGlb.billing.BillingResult;
import isword.gg.lostGuardianGlb.billing.Inventory;
import isword.gg.lostGuardianGlb.billing.Purchase;
import isword.gg.lostGuardianGlb.billing.SkuDetails;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class ShopBilling {
	// The helper object
	BillingHelper helper;

	/**
	 * Positions in this array are shared indexes: itemPrices, showPurchaseResult, ggChargeCash and
	 * buyItem all use them, and index 10 is read directly as the remove.ads price.
	 */
	static final String[] skus = {"soulstone.1350", "soulstone.700", "soulstone.390", "soulstone.120", "soulstone.55", "soulstone.10", "package.3", "package.2", "package.1", "soulstone.30.once", "remove.ads"};

	BillingHelper.QueryInventoryFinishedListener queryListener = new BillingHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
			DebugLog.info("Query inventory finished.");
			if (helper == null) return;
			
			// Is it a failure?
			if (result.isFailure()) {
				DebugLog.info("Failed to query inventory: " + result);
				return;
			}

			DebugLog.info("Query inventory was successful.");
			List<Purchase> purchaseList = new ArrayList<>();
			for (int i = 0; i < skus.length; i++) {
				SkuDetails skudetails = inventory.getSkuDetails(skus[i]);
				if (skudetails != null) {
					// Prices are stored only for SKUs the store returned details for; the others
					// keep whatever itemPrices already held.
					activity.itemPrices[i] = skudetails.getPrice();
					DebugLog.info("  .. Query inventory .. skudetails SKU price:" + activity.itemPrices[i]);
				}
				Purchase purchase = inventory.getPurchase(skus[i]);
				if (purchase != null) {
					boolean success = false;
					try {
						// Validation blocks this callback for up to 10 seconds; a timeout or any
						// exception leaves success false, so that purchase is neither granted nor
						// consumed.
						success = new ReceiptValidatorTask().execute(purchase).get(10, TimeUnit.SECONDS);
					} catch (Exception e) {
						DebugLog.error(e.toString() + ", " + e.getMessage());
					}
					DebugLog.info("  .. Query inventory .. check purchase SKU:" + skus[i] + ", success:" + success);
					if (success) {
						// The remove.ads SKU is granted here and never consumed, so it stays owned
						// and is granted again on each inventory query.
						if (skus[i].equals("remove.ads")) {
							activity.game.ggChargeCash(i, 0);
						} else {
							purchaseList.add(purchase);
						}
					}
				}
			}
			
			if (!purchaseList.isEmpty()) {
				DebugLog.info("  .. Query inventory .. consuming purchases : " + purchaseList.size());
				// Remaining valid purchases are consumed in one batch, and each result is paired
				// with its purchase by position and routed through consumeListener, so
				// provisioning happens in one place.
				helper.consumeAsync(purchaseList, new BillingHelper.ConsumeMultiFinishedListener() {
					@Override
					public void onConsumeMultiFinished(List<Purchase> purchase, List<BillingResult> results) {
						for (int i = 0; i < purchase.size(); i++) {
							consumeListener.onConsumeFinished(purchase.get(i), results.get(i));
						}
					}
					
				});
			}
			
			// prices of the package items
			activity.updateFormattedPrice(6, 0.75);
			activity.updateFormattedPrice(7, 0.75);
			activity.updateFormattedPrice(8, 0.75);
			
			// Index 10 is the remove.ads SKU.
			activity.game.ggSendCashItemPrice(activity.itemPrices[10]);
			
			DebugLog.info("Initial inventory query finished; enabling main UI.");
		}
	};

	BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, Purchase purchase) {
			DebugLog.info("Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (helper == null) return;
			
			if (result.isFailure()) {
				return;
			}
			
			DebugLog.info("Purchase successful.");
			boolean success = false;
			try {
				// Same blocking validation as the inventory path; on failure the purchase stays
				// unconsumed.
				success = new ReceiptValidatorTask().execute(purchase).get(10, TimeUnit.SECONDS);
			} catch (Exception e) {
				DebugLog.error(e.toString() + ", " + e.getMessage());
			}
			DebugLog.info("  .. Purchase finished .. check purchase SKU:" + purchase.getSku() + ", success:" + success);
			if (success) {
				if (purchase.getSku().equals("remove.ads")) {
					// Maps the SKU back to its array index so showPurchaseResult gets the same
					// index as the other callers.
					for (int i = 0; i < skus.length; i++) {
						if (skus[i].equals(purchase.getSku())) activity.showPurchaseResult(i);
					}
				} else {
					helper.consumeAsync(purchase, consumeListener);
				}
			}
		}
	};

	BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, BillingResult result) {
			DebugLog.info("Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (helper == null) return;

			// Only a successful consumption shows the result; a failed one is just logged and the
			// purchase remains owned.
			if (result.isSuccess()) {
				DebugLog.info("Consumption successful. Provisioning.");
				for (int i = 0; i < skus.length; i++) {
					if (skus[i].equals(purchase.getSku())) activity.showPurchaseResult(i);
				}
			} else {
				// handle error
				DebugLog.info("Error while consuming: " + result);
			}
			DebugLog.info("End consumption flow.");
		}
	};

	MyActivity activity;
	
	/**
	 * Posts the purchase data and signature to the validator and returns true only when the
	 * response hash matches a locally computed one and the result field equals success; any
	 * network, parsing or missing-field exception yields false.
	 */
	private class ReceiptValidatorTask extends AsyncTask<Purchase, Void, Boolean> {
		final String url = "https://game-api.nanoo.so/v20160401/purchase/receipt_validator_android";
		
		private ReceiptValidatorTask() {
		}
		
		@Override
		protected Boolean doInBackground(Purchase... purchase) {
			Boolean result = false;
			if (purchase[0] == null) return false;
			
			// Insertion order is kept so the form body lists client_id, purchase and signature in
			// that order.
			Map<String, String> params = new LinkedHashMap<>(3);
			params.put("client_id", activity.getString(R.string.nanoo_client_id));
			params.put("purchase", purchase[0].getPurchaseData());
			params.put("signature", purchase[0].getSignature());

			HttpsURLConnection conn = null;
			BufferedWriter     writer = null;
			BufferedReader     reader = null;
			try {
				conn = (HttpsURLConnection)new URL(url).openConnection();

				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setDoOutput(true);
				conn.setDoInput(true);

				writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));

				String param = MyActivity.buildQueryString(params);
				DebugLog.debug(">>>>>>>>>>>>   CheckPurchase ..... send ....... address:"+url+",  param:" + param);
				writer.write(param);
				writer.flush();
				writer.close();

				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder recvBuffer = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					recvBuffer.append(line);
				}
				DebugLog.debug(" > > > > > > > > >    CheckPurchase...receive..... : " + recvBuffer.toString());

				/////                   여기서  그 값을  자기도 해쉬뽑아서 비교하면 된다.
				JSONObject jobj = new JSONObject(recvBuffer.toString());
				// The expected hash comes from MyActivity.hmacSha256Hex over client_id, result,
				// product_id and timestamp joined without separators, keyed by the
				// nanoo_secret_key string.
				String myHash = MyActivity.hmacSha256Hex( new StringBuilder(activity.getString(R.string.nanoo_client_id))
								.append(jobj.getString("result"))
								.append(jobj.getString("product_id"))
								.append(jobj.getString("timestamp")).toString()
						, activity.getString(R.string.nanoo_secret_key) );

				DebugLog.debug("   > > > > > > > > >    CheckPurchase...   myHash:" + myHash);
				// A mismatch only logs a warning and leaves result false.
				if (!myHash.equals(jobj.getString("hash"))) {
					DebugLog.warning(" > > > > > > > > >    CheckPurchase... different Hash!!!! ~~~ recieve hash: " + jobj.getString("hash")+ ", my hash: " + myHash);
				} else {
					result = jobj.getString("result").equals("success") ? true : false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.error(" @@@@@@@@@@@    Err in CheckPurchase : " + e.toString() + ", " + e.getMessage());
			} finally {
				if (writer != null) {
					try { writer.close(); }
					catch (IOException ioe) { }
				}
				if (reader != null) {
					try { reader.close(); }
					catch (IOException ioe) { }
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return result;
		}
	}
	
	ShopBilling(MyActivity a) {
		activity = a;
	}

	/**
	 * Clearing helper makes every pending listener return early.
	 */
	void dispose() {
		if (helper != null) {
			helper.dispose();
			helper = null;
		}
	}

	boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Without a helper nothing is handled and false is returned.
		if (helper != null) return helper.handleActivityResult(requestCode, resultCode, data);
		else return false;
	}

	void setupBilling() {
		// The helper is created once and reused on later calls; setup starts only if it hasn't
		// finished yet.
		if (helper == null) {
			helper = new BillingHelper(activity, LicenseKeyHolder.getPublicKey());
			helper.enableDebugLogging(false); // debug logging off
		}
		
		if (!helper.isSetupDone()) {
			// Start setup; the listener is called once setup completes.
			helper.startSetup(new BillingHelper.SetupFinishedListener() {
				@Override
				public void onSetupFinished(BillingResult result) {
					DebugLog.info("In-app Billing Setup finished.");
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						DebugLog.info("Problem setting up in-app billing: " + result);
					} else {   // Setup done; now get an inventory of our purchases
						DebugLog.info("In-app Billing Setup successful.");
						// Inventory is queried only after successful setup, passing every SKU so
						// queryListener can read both prices and owned purchases.
						helper.queryInventoryAsync(true, Arrays.asList(skus), queryListener);
					}
				}
			});
		}
	}

	public void buyItem(int i) {
		// i must be 0 to 10; any other index throws at skus[i].
		DebugLog.info("BuyInAppBillingItem " + skus[i]);
		// Nothing is launched until setup is done.
		if (helper != null && helper.isSetupDone()) {
			// endAsyncOperation runs before the flow starts; the flow uses request code 10003, and
			// its result returns through handleActivityResult.
			helper.endAsyncOperation();
			helper.launchPurchaseFlow(activity, skus[i], 10003, purchaseListener, "payload_mystic_guardian");
		}
	}	
}
