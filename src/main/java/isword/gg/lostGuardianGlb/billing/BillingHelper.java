/*
 * Wraps the store's billing service behind listener-based calls. startSetup has to succeed first,
 * because queryInventoryAsync, launchPurchaseFlow and consume all check setupDone and a live
 * service before they do anything. Those three share one slot, asyncOperation, so only one runs at
 * a time. Each path frees the slot when it ends; the purchase flow frees it only when
 * handleActivityResult reads the buy screen's answer. Queries and consumes call the service on a
 * new thread and post their listener call through uiHandler, and that posted call is skipped once
 * dispose has run.
 */
package isword.gg.lostGuardianGlb.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API 3, "inapp" items): binds it, checks support,
 * queries prices and owned purchases, runs the buy flow and consumes purchases. Every purchase's
 * signature is checked with the app's public key; a purchase that fails the check is never
 * reported as bought or owned. Listeners are called on the UI thread.
 */
public class BillingHelper {
	public interface SetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public interface ConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}

	public interface ConsumeMultiFinishedListener {
		/**
		 * results.get(i) is the outcome for purchases.get(i), because consume adds one result per
		 * purchase in list order.
		 */
		void onConsumeMultiFinished(List<Purchase> purchases, List<BillingResult> results);
	}

	/**
	 * Codes 0, 1 and 3 are store response values. The negative codes are set by this class for
	 * failures around a call rather than read from the store.
	 */
	static final int RESPONSE_OK = 0;
	static final int RESPONSE_USER_CANCELED = 1;
	static final int RESPONSE_UNAVAILABLE = 3;
	static final int HELPER_REMOTE_ERROR = -1001;
	static final int HELPER_BAD_RESPONSE = -1002;
	static final int HELPER_VERIFICATION_FAILED = -1003;
	static final int HELPER_SEND_INTENT_FAILED = -1004;
	static final int HELPER_BUSY = -1008;

	/**
	 * Billing API version passed as the first argument of every service call below.
	 */
	private static final int API = 3;
	private static final String INAPP = "inapp";

	private final Context context;
	private final String publicKey;
	/**
	 * Tied to the main looper, so listener calls posted from the query and consume threads run on
	 * the UI thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private boolean debug;
	/**
	 * True only after isBillingSupported answered 0. It is cleared by dispose and by a failed
	 * setup.
	 */
	private boolean setupDone;
	/**
	 * Set by dispose and never reset. A later startSetup still binds, but onServiceConnected
	 * returns at once and its listener is never called.
	 */
	private boolean disposed;
	/**
	 * Name of the running operation, or null. It is read and written only inside the synchronized
	 * begin and end methods.
	 */
	private String asyncOperation;
	/**
	 * Nulled when the connection drops. Each operation copies it to a local first, so one call
	 * keeps using the same reference throughout.
	 */
	private IInAppBillingService service;
	private ServiceConnection connection;
	private SetupFinishedListener setupListener;
	/**
	 * This field and purchaseListener are set only once the buy screen has actually been started,
	 * and handleActivityResult matches on both.
	 */
	private int purchaseRequestCode;
	private PurchaseFinishedListener purchaseListener;

	public BillingHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context, so the bind and later calls do not depend on the lifetime
		// of the Context passed in.
		context = ctx.getApplicationContext();
		publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	private void log(String msg) {
		if (debug) Log.d("BillingHelper", msg);
	}

	/** Binds the store's billing service; the listener hears whether in-app billing works. */
	public void startSetup(SetupFinishedListener listener) {
		setupListener = listener;
		if (connection != null) return; // a bind is already on its way; it reports to this listener
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// After dispose, a late connection leaves every field alone and reports nothing.
				if (disposed) return;
				service = IInAppBillingService.Stub.asInterface(binder);
				// Stays 3 when asInterface yields null, so setup reports unavailable rather than
				// throwing.
				int response = RESPONSE_UNAVAILABLE;
				try {
					if (service != null) response = service.isBillingSupported(API, context.getPackageName(), INAPP);
				} catch (RemoteException e) {
					response = HELPER_REMOTE_ERROR;
				}
				// Only 0 counts. For example, an answer of 3 leaves setupDone false, unbinds, and
				// hands the listener code 3 with the not-supported message.
				setupDone = response == RESPONSE_OK;
				log("Setup finished, response " + response);
				if (!setupDone) unbind(); // a later startSetup binds afresh
				setupListener.onSetupFinished(new BillingResult(response, setupDone ? "Setup successful." : "In-app billing v3 not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the service reference is dropped; setupDone keeps its value. Later calls
				// fail their s == null check until a new bind.
				service = null;
			}
		};
		// setPackage makes the bind intent explicit, which bindService requires on current Android
		// versions.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		boolean bound;
		try {
			// A SecurityException from bindService is handled the same as a false return.
			bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			bound = false;
		}
		if (!bound) {
			// Cleared so the connection != null guard lets a later startSetup try again.
			connection = null;
			// Called directly on the caller's thread, not posted.
			listener.onSetupFinished(new BillingResult(RESPONSE_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		log("Disposing.");
		disposed = true;
		setupDone = false;
		// A buy-screen result that arrives after dispose now makes handleActivityResult return
		// false.
		purchaseListener = null;
		unbind();
	}

	private void unbind() {
		if (connection != null) {
			try {
				context.unbindService(connection);
			} catch (IllegalArgumentException e) {
				// was never bound
			}
		}
		// Both fields are cleared even when nothing was bound, so the helper always ends in the
		// unbound state.
		connection = null;
		service = null;
	}

	/** Starts an async operation; false if another one is still running. */
	private synchronized boolean beginAsyncOperation(String operation) {
		if (asyncOperation != null) {
			log("Can't start " + operation + ": " + asyncOperation + " is in progress.");
			return false;
		}
		asyncOperation = operation;
		return true;
	}

	/**
	 * Synchronized because the query and consume threads call it while the UI thread may be
	 * calling beginAsyncOperation. Because it is public, an outside call frees the slot of
	 * whatever operation is running.
	 */
	public synchronized void endAsyncOperation() {
		asyncOperation = null;
	}

	private void runOnUi(Runnable r) {
		uiHandler.post(r);
	}

	private BillingResult busy() {
		return new BillingResult(HELPER_BUSY, "Another billing operation is in progress.");
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final QueryInventoryFinishedListener listener) {
		// Read once, so the check below and the worker thread use the same service.
		final IInAppBillingService s = service;
		if (!setupDone || s == null || !beginAsyncOperation("refresh inventory")) {
			// When setup is done but the service is gone or another operation holds the slot, the
			// result is busy (-1008); otherwise it is unavailable (3).
			final BillingResult r = setupDone ? busy() : new BillingResult(RESPONSE_UNAVAILABLE, "Billing is not set up.");
			// Even this early failure is posted, so the listener never runs before
			// queryInventoryAsync returns.
			runOnUi(new Runnable() {
				public void run() { listener.onQueryInventoryFinished(r, null); }
			});
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				// The listener gets this inventory even when r is a failure, holding whatever was
				// added before the failing step.
				final Inventory inventory = new Inventory();
				BillingResult r;
				try {
					r = queryInventory(s, querySkuDetails, skus, inventory);
				} catch (RemoteException e) {
					r = new BillingResult(HELPER_REMOTE_ERROR, "Remote exception while refreshing inventory.");
				} catch (Exception e) {
					// Catches, among others, the JSONException thrown by Purchase or SkuDetails
					// for malformed store JSON.
					r = new BillingResult(HELPER_BAD_RESPONSE, "Bad response while refreshing inventory: " + e);
				}
				// The slot is freed on the worker thread before the post, so the listener can
				// start another operation straight away.
				endAsyncOperation();
				final BillingResult result = r;
				runOnUi(new Runnable() {
					public void run() {
						if (!disposed) listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}, "billing-query").start();
	}

	/**
	 * Owned purchases come first and prices second. Any non-OK step returns at once, leaving the
	 * later step undone.
	 */
	private BillingResult queryInventory(IInAppBillingService s, boolean querySkuDetails, List<String> skus, Inventory inventory) throws Exception {
		String pkg = context.getPackageName();
		Bundle owned = s.getPurchases(API, pkg, INAPP, null);
		int response = responseCode(owned);
		if (response != RESPONSE_OK) return new BillingResult(response, "Error refreshing inventory (querying owned items).");
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// Both lists must be present before the loop pairs entry i of the data list with entry i
		// of the signature list.
		if (data == null || signatures == null) return new BillingResult(HELPER_BAD_RESPONSE, "Bad owned-items response.");
		for (int i = 0; i < data.size(); i++) {
			if (verify(data.get(i), signatures.get(i))) inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
			else log("Owned purchase left out: signature verification failed: " + data.get(i));
		}
		// Prices are fetched only when asked for and given a non-empty SKU list; otherwise the
		// inventory holds no SkuDetails.
		if (querySkuDetails && skus != null && !skus.isEmpty()) {
			Bundle request = new Bundle();
			// putStringArrayList needs an ArrayList, so the caller's list is copied.
			request.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
			Bundle details = s.getSkuDetails(API, pkg, INAPP, request);
			response = responseCode(details);
			if (response != RESPONSE_OK) return new BillingResult(response, "Error refreshing inventory (querying prices).");
			ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
			if (list == null) return new BillingResult(HELPER_BAD_RESPONSE, "Bad price response.");
			for (String json : list) inventory.addSkuDetails(new SkuDetails(json));
		}
		return new BillingResult(RESPONSE_OK, "Inventory refresh successful.");
	}

	/** Starts the store's buy screen; its answer comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
		IInAppBillingService s = service;
		if (!setupDone || s == null || !beginAsyncOperation("launchPurchaseFlow")) {
			listener.onPurchaseFinished(setupDone ? busy() : new BillingResult(RESPONSE_UNAVAILABLE, "Billing is not set up."), null);
			return;
		}
		BillingResult failure;
		try {
			Bundle buy = s.getBuyIntent(API, context.getPackageName(), sku, INAPP, payload);
			int response = responseCode(buy);
			// A null bundle gives a null intent; responseCode already treats a null bundle as OK.
			PendingIntent pending = buy == null ? null : (PendingIntent) buy.getParcelable("BUY_INTENT");
			if (response == RESPONSE_OK && pending != null) {
				// Stored before the intent is sent. If sending throws, the failure path below
				// clears the listener again.
				purchaseRequestCode = requestCode;
				purchaseListener = listener;
				act.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				// Returns while still holding the slot; handleActivityResult releases it.
				return;
			}
			// For example, a bundle with code 0 but no BUY_INTENT becomes -1002, while a bundle
			// with code 7 keeps 7.
			failure = new BillingResult(response == RESPONSE_OK ? HELPER_BAD_RESPONSE : response, "Unable to buy item " + sku + ".");
		} catch (RemoteException e) {
			failure = new BillingResult(HELPER_REMOTE_ERROR, "Remote exception while starting purchase flow.");
		} catch (Exception e) {
			failure = new BillingResult(HELPER_SEND_INTENT_FAILED, "Failed to send intent: " + e);
		}
		purchaseListener = null;
		endAsyncOperation();
		// Failures here reach the listener synchronously, on the caller's thread.
		listener.onPurchaseFinished(failure, null);
	}

	/** Reads the buy screen's answer; false if the result is not the purchase flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Both conditions must hold, so a result carrying the same request code with no flow
		// pending is ignored.
		if (purchaseListener == null || requestCode != purchaseRequestCode) return false;
		PurchaseFinishedListener listener = purchaseListener;
		// The listener is cleared and the slot freed before the callback, so the listener may
		// start a new purchase.
		purchaseListener = null;
		endAsyncOperation();
		BillingResult result;
		Purchase purchase = null;
		// Null data gives -1002, while data without a RESPONSE_CODE extra counts as OK.
		int response = data == null ? HELPER_BAD_RESPONSE : responseCode(data.getExtras());
		if (resultCode == Activity.RESULT_OK && response == RESPONSE_OK) {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try {
				// If the JSON is null or lacks productId, the constructor throws and purchase
				// stays null. If only the signature check fails, the listener gets the parsed
				// purchase along with code -1003.
				purchase = new Purchase(json, signature);
				result = verify(json, signature) ? new BillingResult(RESPONSE_OK, "Success")
						: new BillingResult(HELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
			} catch (Exception e) {
				result = new BillingResult(HELPER_BAD_RESPONSE, "Bad purchase data: " + e);
			}
		} else if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
			// For example, RESULT_CANCELED with no store code becomes 1 (user canceled), while
			// RESULT_OK with store code 7 keeps 7.
			result = new BillingResult(response == RESPONSE_OK ? RESPONSE_USER_CANCELED : response, "Purchase not completed.");
		} else {
			result = new BillingResult(HELPER_BAD_RESPONSE, "Unknown purchase result code " + resultCode);
		}
		log("Purchase result: " + result);
		listener.onPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
		consume(java.util.Collections.singletonList(purchase), listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, ConsumeMultiFinishedListener listener) {
		consume(purchases, null, listener);
	}

	private void consume(final List<Purchase> purchases, final ConsumeFinishedListener single, final ConsumeMultiFinishedListener multi) {
		final IInAppBillingService s = service;
		// When this is false, a thread still runs and every purchase gets a busy result. Two
		// purchases give two busy results, and no store call is made.
		final boolean started = setupDone && s != null && beginAsyncOperation("consume");
		new Thread(new Runnable() {
			public void run() {
				final List<BillingResult> results = new ArrayList<>();
				for (Purchase p : purchases) results.add(started ? consumeOne(s, p) : busy());
				// The slot is released only if this call took it, so a refused consume never frees
				// another operation's slot.
				if (started) endAsyncOperation();
				runOnUi(new Runnable() {
					public void run() {
						if (disposed) return;
						// The single-purchase listener reads entry 0, which is the singletonList
						// from consumeAsync.
						if (single != null) single.onConsumeFinished(purchases.get(0), results.get(0));
						if (multi != null) multi.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}, "billing-consume").start();
	}

	private BillingResult consumeOne(IInAppBillingService s, Purchase p) {
		// A missing token becomes an empty string in Purchase, so this rejects the purchase
		// without calling the store.
		if (p.getToken() == null || p.getToken().isEmpty()) return new BillingResult(HELPER_BAD_RESPONSE, "No purchase token for " + p.getSku());
		try {
			int response = s.consumePurchase(API, context.getPackageName(), p.getToken());
			return new BillingResult(response, response == RESPONSE_OK ? "Successful consume of sku " + p.getSku() : "Error consuming sku " + p.getSku());
		} catch (RemoteException e) {
			return new BillingResult(HELPER_REMOTE_ERROR, "Remote exception while consuming " + p.getSku());
		}
	}

	private static int responseCode(Bundle b) {
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		if (o == null) return RESPONSE_OK; // the store leaves it out when all is well
		// For example, an Integer 0 gives 0, a Long 7 gives 7, and a String value gives -1002.
		return o instanceof Number ? ((Number) o).intValue() : HELPER_BAD_RESPONSE;
	}

	/** SHA1withRSA check of the purchase data against the app's X.509 public key (base64). */
	private boolean verify(String data, String signature) {
		// An empty signature is rejected before any key or signature work.
		if (data == null || signature == null || signature.isEmpty()) return false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// Checks the UTF-8 bytes of the JSON exactly as the store sent them, so any
			// re-serialized copy would not verify.
			sig.update(data.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Any failure, such as a malformed key or base64, is logged and treated as unverified.
			log("Signature verification error: " + e);
			return false;
		}
	}
}
