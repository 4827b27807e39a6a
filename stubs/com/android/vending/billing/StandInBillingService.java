// Stand-in for the Google Play billing service (the In-app Billing v3 service that the Play Store app
// com.android.vending serves), which can't be had here.
//
// Wiring: ShopActivity binds new Intent("com.android.vending.billing.InAppBillingService.BIND") with
// setPackage("com.android.vending"). Under Robolectric a bind reaches a service only when the run or
// test registers its binder first (Robolectric 4.18 has no ShadowApplication.getInstance()), e.g.
//   Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
//       intent, new ComponentName("com.android.vending", StandInBillingService.class.getName()),
//       StandInBillingService.binder(context));
// with an intent built like ShopActivity's (onBind of a created service returns the same kind of
// binder). The BUY_INTENT PendingIntent names StandInBuyActivity, which the manifest lists.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the products asked for and hands out buy intents; every purchase comes back cancelled
 * (StandInBuyActivity), nothing is ever owned. Only test code may put a paying service in its place.
 */
public class StandInBillingService extends Service {

	static final int RESULT_OK = 0;
	static final int RESULT_ITEM_UNAVAILABLE = 4;
	static final int RESULT_DEVELOPER_ERROR = 5;

	/** Product id, title, price: 1 removes the ads, 2 to 4 are coin packs. */
	private static final String[][] PRODUCTS = {
		{"1", "Remove ads", "$1.99"},
		{"2", "Coin pack S", "$0.99"},
		{"3", "Coin pack M", "$2.99"},
		{"4", "Coin pack L", "$4.99"},
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder(this);
	}

	/** A billing binder whose buy intents are made with context. */
	public static IInAppBillingService.Stub binder(Context context) {
		return new Billing(context.getApplicationContext());
	}

	private static String[] product(String sku) {
		for (String[] product : PRODUCTS) {
			if (product[0].equals(sku)) {
				return product;
			}
		}
		return null;
	}

	private static final class Billing extends IInAppBillingService.Stub {

		private final Context context;

		Billing(Context context) {
			this.context = context;
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return RESULT_OK;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			Bundle result = new Bundle();
			ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
			if (skus == null) {
				result.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
				return result;
			}
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skus) {
				String[] product = product(sku);
				if (product == null) {
					continue;
				}
				try {
					details.add(new JSONObject().put("productId", product[0]).put("type", type)
							.put("price", product[2]).put("title", product[1]).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
			result.putInt("RESPONSE_CODE", RESULT_OK);
			result.putStringArrayList("DETAILS_LIST", details);
			return result;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle result = new Bundle();
			if (product(sku) == null) {
				result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
				return result;
			}
			Intent buy = new Intent(context, StandInBuyActivity.class);
			buy.putExtra("productId", sku);
			result.putInt("RESPONSE_CODE", RESULT_OK);
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return result;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", RESULT_OK);
			result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return result;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return RESULT_OK;
		}
	}
}
