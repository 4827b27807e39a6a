/*
 * Drives the shop screen under Robolectric, with Ann logged in on a fresh game server, and checks
 * what the screen shows and what the server keeps. openShop first makes Google Play's billing bind
 * return a chosen binder, then logs in and opens the shop from the game list. press, rows and
 * coins work the shop's scroll wrapper by button text and view tag. buy plays the purchase screen
 * behind the shop's last IntentSender request and feeds its result back to onActivityResult.
 * Server-side effects are read by logging in again with tok-ann.
 */
package com.dalbetra.isay;

import static com.dalbetra.isay.testing.StandIn.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StandInBillingService;
import com.dalbetra.isay.Models.MobileGameTokenResponseXMLObject;
import com.dalbetra.isay.testing.Host;
import com.dalbetra.isay.testing.StandIn;
import com.dalbetra.isay.testing.Wait;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

/** Ann opens the shop from the game list's nav bar, spends her coins and buys with Google Play. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set anew by each test's start and stopped in stop, so no test sees another's coins or
	 * unlocks.
	 */
	private GameServer server;

	@Before
	public void start() throws Exception {
		// Must come before login: StandIn.start writes the Facebook data and sets the system
		// properties that point the app at this server.
		server = StandIn.start();
		// Lets the media player open the app's tracks.
		Host.allowMedia();
		// Ann has played before: her account is on the server.
		login(app, "tok-ann");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void listsTheItemsWithTheirCostsAndSpendingUnlocks() {
		Activity shop = openShop(StandInBillingService.binder(app));
		List<String> rows = rows(shop);
		assertEquals(9, rows.size());
		assertTrue(rows.containsAll(Arrays.asList("Remove ads | $1.99 | Buy | Paid with Google Play",
				"X 1,000,000 | Coins | $4.99 | Buy | Paid with Google Play", "X 3 | 3-player games | Unlocked",
				"X 5 | 5-player games | 50,000 | Spend", "X 7 | 7-player games | 200,000 | Spend",
				"4 games per friend | 50,000 | Spend")));

		// Tag 5 picks the 5-player row's Spend button; the 60,000 shown at start minus its 50,000
		// cost gives the 10,000 checked next.
		press(shop, "Spend", 5);
		assertTrue(rows(shop).contains("X 5 | 5-player games | Unlocked"));
		assertEquals("10,000", coins(shop));
		// A fresh login reads the profile from the server, so this proves the unlock was stored
		// there and not only drawn.
		assertTrue(login(app, "tok-ann").unlocked5PGame);
	}

	@Test
	public void aSpendBeyondTheCoinsIsRefusedAndStaysLocked() {
		Activity shop = openShop(StandInBillingService.binder(app));
		// 200,000 is more than the 60,000 on hand, so the row must keep its Spend button and the
		// balance must not move.
		press(shop, "Spend", 7);
		assertTrue(rows(shop).contains("X 7 | 7-player games | 200,000 | Spend"));
		assertEquals("60,000", coins(shop));
		MobileGameTokenResponseXMLObject ann = login(app, "tok-ann");
		assertFalse(ann.unlocked7PGame);
		assertEquals(GameServer.START_COINS, ann.CoinsOnHand);
	}

	@Test
	public void aSpendWhoseProfileRefreshIsRefusedEndsInAFailure() throws Exception {
		Activity shop = openShop(StandInBillingService.binder(app));
		// The game server no longer takes the Facebook token the refresh sends.
		Path data = Path.of(System.getProperty("isay.facebook.data"));
		Files.writeString(data, Files.readString(data).replace("tok-ann", "tok-ann-2"));
		press(shop, "Spend", 5);
		// The error title and content are joined by ": ", as Host.latestDialogText formats an
		// AlertDialog.
		assertEquals(shop.getString(R.string.MSG_ERROR_TITLE) + ": " + shop.getString(R.string.MSG_ERROR_CONTENT), Host.latestDialogText());
		// The failure must also take down the loading dialog, not leave it over the error.
		assertFalse(Host.loadingShows());
	}

	@Test
	public void aGooglePlayPurchaseLeftUnpaidGrantsNothing() {
		Activity shop = openShop(StandInBillingService.binder(app));
		// Tag 2's Buy goes to StandInBillingService, whose purchase screen ends canceled, as the
		// next line checks.
		press(shop, "Buy", 2);
		assertEquals(Activity.RESULT_CANCELED, buy(shop));
		// No dialog shows, so no thank-you message was given for an unpaid purchase.
		assertEquals(Arrays.asList(), dialogs());
		assertEquals("60,000", coins(shop));
		assertEquals(GameServer.START_COINS, login(app, "tok-ann").CoinsOnHand);
	}

	@Test
	public void aPaidPurchaseIsGrantedByTheServerAndConsumed() {
		// PaidBilling answers every buy as paid and records each consumed token.
		PaidBilling billing = new PaidBilling(app);
		Activity shop = openShop(billing);
		press(shop, "Buy", 3);
		assertEquals(Activity.RESULT_OK, buy(shop));
		// The label can change after buy returns, so the test polls: 60,000 plus the 300,000
		// granted for tag 3 gives 360,000.
		Wait.until(() -> coins(shop).equals("360,000"));
		loaded();
		assertEquals(Arrays.asList("Thank you! Your purchase is ready."), dialogs());
		// PaidBuy builds the token as "paid-" plus the SKU, so "paid-3" shows that the purchase of
		// SKU 3 was consumed exactly once.
		assertEquals(Arrays.asList("paid-3"), billing.consumed);
		assertEquals(GameServer.START_COINS + 300000, login(app, "tok-ann").CoinsOnHand);
	}

	/** Logs Ann in as StartApp does and presses the game list's Shop button. */
	private Activity openShop(IInAppBillingService.Stub billing) {
		// Robolectric returns the given binder to any bindService call with an intent equal to
		// this one, so it must be set before the shop binds.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", StandInBillingService.class.getName()), billing);
		Activity list = Host.logIn();
		assertTrue(list instanceof GameListActivity);
		((ViewGroup) list.findViewById(R.id.navLayout)).getChildAt(0).performClick();
		Activity shop = Host.openNext();
		// The shop loads with a loading dialog; this returns only once it is gone.
		loaded();
		return shop;
	}

	/** Plays the host: runs the buy screen the shop asked for and hands its answer back to the shop. */
	private static int buy(Activity shop) {
		// The shop asked for a screen through startIntentSenderForResult; the sender wraps the
		// PendingIntent from BUY_INTENT, whose saved intent names the purchase screen.
		IntentSenderRequest asked = shadowOf(shop).getLastIntentSenderRequest();
		Activity screen = Host.open(shadowOf(((RoboIntentSender) asked.intentSender).getPendingIntent()).getSavedIntent());
		// The purchase screen's result code and intent go back to the shop under the shop's own
		// request code, as the platform would return them.
		shadowOf(shop).callOnActivityResult(asked.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Lets the shop finish any server calls it starts on that result.
		Host.settle();
		// Returned so tests can tell a paid purchase (RESULT_OK) from a canceled one.
		return shadowOf(screen).getResultCode();
	}

	private static void loaded() {
		// No dialog at all gives "", which also passes, so this does not wait for a dialog to
		// appear.
		Wait.until(() -> !Host.latestDialogText().startsWith("Loading"));
		Host.settle();
	}

	private static void press(Activity shop, String text, int tag) {
		// Tags are compared as strings, so an Integer tag 5 and a String tag "5" both match tag 5.
		for (View view : views(shop.findViewById(R.id.overlay1_scroll_wrapper), new ArrayList<View>()))
			if (view instanceof Button && ((Button) view).getText().toString().equals(text)
					&& String.valueOf(tag).equals(String.valueOf(view.getTag()))) {
				view.performClick();
				loaded();
				return;
			}
		// No matching button means the row is missing or was already unlocked.
		throw new AssertionError("no " + text + " button for " + tag);
	}

	/** The messages of the dialogs showing. */
	private static List<String> dialogs() {
		// ShadowDialog keeps dismissed dialogs too, so only those still showing are taken; a null
		// message becomes "null".
		List<String> shown = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				shown.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
		return shown;
	}

	private static String coins(Activity shop) {
		// The label's text as shown, with grouping commas, such as "60,000".
		return ((TextView) shop.findViewById(R.id.top_cell1_coinsAmt)).getText().toString();
	}

	/** Each shop row's texts, joined by " | ". */
	private static List<String> rows(Activity shop) {
		// Each direct child of the scroll wrapper is one row; Buttons are TextViews, so "Buy" and
		// "Spend" appear in the rows. Hidden and empty TextViews are kept, so an empty one adds an
		// empty field between two " | ".
		List<String> rows = new ArrayList<String>();
		ViewGroup list = shop.findViewById(R.id.overlay1_scroll_wrapper);
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = new ArrayList<String>();
			for (View view : views(list.getChildAt(i), new ArrayList<View>()))
				if (view instanceof TextView)
					texts.add(((TextView) view).getText().toString());
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	/**
	 * Appends view and then, depth first, every descendant in child order into into, and returns
	 * into so calls can be chained.
	 */
	private static List<View> views(View view, List<View> into) {
		into.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				views(((ViewGroup) view).getChildAt(i), into);
		return into;
	}

	/** Test-only billing that answers every purchase as paid; it lists what the stand-in lists. */
	static class PaidBilling extends IInAppBillingService.Stub {
		/**
		 * Delegates SKU details to StandInBillingService so the shop lists the same items and
		 * prices.
		 */
		final IInAppBillingService listing;
		final Context context;
		/**
		 * Purchase tokens in the order consumePurchase received them.
		 */
		final List<String> consumed = new ArrayList<String>();

		PaidBilling(Context context) {
			this.context = context;
			listing = StandInBillingService.binder(context);
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// 0 is the billing API's OK response, so the shop treats billing as supported.
			return 0;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws android.os.RemoteException {
			return listing.getSkuDetails(apiVersion, packageName, type, skus);
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			// PaidBuy receives the SKU and the app's developer payload from this intent and builds
			// its purchase from them.
			Intent paid = new Intent(context, PaidBuy.class).putExtra("productId", sku).putExtra("payload", payload);
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", 0);
			// buy() reads this intent back from the PendingIntent's saved intent and opens it.
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, paid, PendingIntent.FLAG_IMMUTABLE));
			return result;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
			// An empty bundle reports no owned purchases.
			return new Bundle();
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			// Records the token for the test and reports success.
			consumed.add(purchaseToken);
			return 0;
		}
	}

	/** Test-only purchase screen: the user pays. */
	public static class PaidBuy extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The SKU the shop passed to getBuyIntent.
			String sku = getIntent().getStringExtra("productId");
			try {
				// The purchase data carries a token of "paid-" plus the SKU and echoes the payload
				// from getBuyIntent unchanged; the signature is "signed-" plus the SKU.
				String purchase = new JSONObject().put("productId", sku).put("purchaseToken", "paid-" + sku)
						.put("developerPayload", getIntent().getStringExtra("payload")).toString();
				setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
						.putExtra("INAPP_DATA_SIGNATURE", "signed-" + sku));
			} catch (JSONException e) {
				// Any JSONException here fails the test at once.
				throw new AssertionError(e);
			}
			// Finishing ends the screen with the result set above, which buy() hands to the shop.
			finish();
		}
	}
}
