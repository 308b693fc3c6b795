package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Stands in for the store app's in-app billing service. Prices come from the data file
 * store-catalogue.properties; it owns nothing to begin with, holds no signing key (purchases it
 * hands out carry an empty signature) and its buy screen answers "cancelled, unpaid" unless a
 * test's own call set it paid. The host registers it for Robolectric's bindService.
 */
public class StoreStandIn extends IInAppBillingService.Stub {
	private final Context context;
	private final Properties catalogue = new Properties();
	private final Map<String, String> owned = new LinkedHashMap<>(); // purchase token -> purchase JSON
	private boolean paid;
	private String buySku;
	private String buyPayload;

	public StoreStandIn(Context context) {
		this.context = context;
		try (InputStream in = StoreStandIn.class.getResourceAsStream("/store-catalogue.properties")) {
			catalogue.load(in);
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("store-catalogue.properties not on the class path", e);
		}
	}

	/** A test's own call: the buy screen answers paid (true) or cancelled (false, the default). */
	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}

	/**
	 * The buy screen's answer to the last buy intent: fills data as the store does and returns the
	 * activity result code to hand to the app's onActivityResult.
	 */
	public synchronized int answerBuy(Intent data) {
		String sku = buySku;
		buySku = null;
		if (!paid || sku == null) {
			data.putExtra("RESPONSE_CODE", 1);
			return Activity.RESULT_CANCELED;
		}
		String token = UUID.randomUUID().toString();
		String json;
		try {
			json = new JSONObject().put("orderId", "GPA.standin-" + (owned.size() + 1)).put("packageName", context.getPackageName())
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", buyPayload).put("purchaseToken", token).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		owned.put(token, json);
		data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "");
		return Activity.RESULT_OK;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			String price = catalogue.getProperty(sku);
			if (price == null) continue;
			try {
				details.add(new JSONObject().put("productId", sku).put("type", "inapp").put("price", price).put("title", sku).toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		if (catalogue.getProperty(sku) == null) {
			b.putInt("RESPONSE_CODE", 4); // item unavailable
			return b;
		}
		for (String json : owned.values()) {
			if (json.contains("\"productId\":\"" + sku + "\"")) {
				b.putInt("RESPONSE_CODE", 7); // already owned
				return b;
			}
		}
		buySku = sku;
		buyPayload = developerPayload;
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return b;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		ArrayList<String> signatures = new ArrayList<>();
		for (int i = 0; i < owned.size(); i++) signatures.add("");
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
	}
}
