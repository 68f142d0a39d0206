/*
 * Receives the result of a product details query and, when it succeeds and the first item matches,
 * starts the purchase flow for that one item. The match compares the item's a() with the package
 * suffix from device info, ignoring case. It validates the item list, fills a parameter object,
 * checks the client's feature flags and builds an extras Bundle. It then asks the client for a buy
 * intent within 5 seconds on the client's handler. A zero response code launches
 * ProxyBillingActivity with the pending intent. A nonzero code goes straight to client.e, and
 * every other failure breaks out of the labelled block to one shared client.e call.
 */
package app.workshop;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到商品详情后启动结账流程
 */

public class PurchaseFlowListener implements d.b.a.a.j {
	public final BillingController billing;
	
	public PurchaseFlowListener(final BillingController billing) {
		this.billing = billing;
	}
	
	@Override
	public void a(final d.b.a.a.g_2 result, final List<SkuDetails> skuDetailsList) {
		
		SkuDetails skuDetail = null;
		
		if (this.billing.billingClient != null &&
					result.a == 0 &&
					skuDetailsList != null) {
						
			if (!this.billing.isValid(result.b)) {
				skuDetail = skuDetailsList.get(0);
				if (skuDetail != null) {
					// The comparison ignores case. A mismatch ends the callback without any
					// client.e call.
					if (skuDetail.a().equalsIgnoreCase(this.billing.ui.getPackageSuffix
							(this.billing.reporter))) {
						
						final d.b.a.a.d_2 client = (d.b.a.a.d_2) this.billing.billingClient;
						final Activity activity = this.billing.activity;
						
						// 组装购买参数
						final ArrayList<SkuDetails> skuList = new ArrayList<>();
						skuList.add(skuDetail);
						
						// With a list of one item, the type and package loops below are skipped.
						// For longer lists, every item must share the first item's b() and c()
						// unless either side is play_pass_subs.
						if (skuList.isEmpty()) {
							throw new IllegalArgumentException("SkuDetails must be provided.");
						}
						for (int i = 0; i < skuList.size(); i++) {
							if (skuList.get(i) == null) {
								throw new IllegalArgumentException("SKU cannot be null.");
							}
						}
						if (skuList.size() > 1) {
							
							final SkuDetails first = skuList.get(0);
							final String firstType = first.b();
							
							for (int i = 0; i < skuList.size(); i++) {
								final SkuDetails other = skuList.get(i);
								if (!firstType.equals("play_pass_subs") &&
										!other.b().equals("play_pass_subs") &&
										!firstType.equals(other.b())) {
									throw new IllegalArgumentException("SKUs should have the same type.");
								}
							}
							final String firstPackage = first.c();
							
							for (int i = 0; i < skuList.size(); i++) {
								final SkuDetails other = skuList.get(i);
								if (!firstType.equals("play_pass_subs") &&
										!other.b().equals("play_pass_subs") &&
										!firstPackage.equals(other.c())) {
									throw new IllegalArgumentException
											("All SKUs must have the same package name.");
								}
							}
						}
						
						final d.b.a.a.f_2 params = new d.b.a.a.f_2();
						// params.a is true whenever the first item's c() is non-empty. With the
						// other fields fixed here, that alone decides hasExtraParams below.
						params.a = !skuList.get(0).c().isEmpty();
						params.b = null;
						params.d = null;
						params.c = null;
						params.e = 0;
						params.f = skuList;
						params.g = false;
						
						d.b.a.a.g_2 failure;
						
						launch: {
							
							// Each check below picks its own failure constant from d.b.a.a.p and
							// skips the launch.
							if (!client.b()) {
								
								failure = d.b.a.a.p.l;
								break launch;
							}
							
							final ArrayList<SkuDetails> items = new ArrayList<>();
							items.addAll(params.f);
							
							final SkuDetails first = items.get(0);
							final String skuType = first.b();
							
							// Subscription items need client.h; otherwise the flow stops with p.n.
							if (skuType.equals("subs") && !client.h) {
								
								d.d.a.a.d.c.a.f("BillingClient",
										"Current client doesn't support subscriptions.");
								failure = d.b.a.a.p.n;
								break launch;
							}
							
							// With the values set above, this reduces to params.a. For example, an
							// item whose c() is "x" makes client.j required.
							final boolean hasExtraParams = params.g || params.b != null ||
									params.d != null || params.e != 0 || params.a;
							
							if (hasExtraParams && !client.j) {
								
								d.d.a.a.d.c.a.f("BillingClient",
										"Current client doesn't support extra params for buy intent.");
								failure = d.b.a.a.p.g;
								break launch;
							}
							if (items.size() > 1 && !client.o) {
								
								d.d.a.a.d.c.a.f("BillingClient",
										"Current client doesn't support multi-item purchases.");
								failure = d.b.a.a.p.o;
								break launch;
							}
							
							// Builds a comma-separated list of the items' toString values for
							// logging; two items give "A, B".
							String skuNames = "";
							
							for (int i = 0; i < items.size(); i++) {
								
								skuNames = String.valueOf(skuNames) + String.valueOf(items.get(i));
								
								if (i < items.size() - 1) {
									skuNames = String.valueOf(skuNames).concat(", ");
								}
							}
							d.d.a.a.d.c.a.e("BillingClient", "Constructing buy intent for " +
									skuNames + ", item type: " + skuType);
							
							final Handler handler;
							final Callable callable;
							
							// client.j selects the extras-based request. Without it, the callable
							// is built from only the client, the first item and its type.
							if (client.j) {
								
								final boolean pendingSupported = client.k;
								final boolean pendingEnabled = client.p_2;
								final String libraryVersion = client.b;
								
								final Bundle extras = new Bundle();
								// Each optional key below is added only when its value is set, so
								// an unset field leaves its key out of the Bundle entirely.
								extras.putString("playBillingLibraryVersion", libraryVersion);
								
								if (params.e != 0) {
									extras.putInt("prorationMode", params.e);
								}
								if (!TextUtils.isEmpty(params.b)) {
									extras.putString("accountId", params.b);
								}
								if (!TextUtils.isEmpty(params.d)) {
									extras.putString("obfuscatedProfileId", params.d);
								}
								if (params.g) {
									extras.putBoolean("vr", true);
								}
								if (!TextUtils.isEmpty(null)) {
									extras.putStringArrayList("skusToReplace",
											new ArrayList<>(Arrays.asList(new String[]{null})));
								}
								if (!TextUtils.isEmpty(params.c)) {
									extras.putString("oldSkuPurchaseToken", params.c);
								}
								if (!TextUtils.isEmpty(null)) {
									extras.putString("oldSkuPurchaseId", null);
								}
								if (!TextUtils.isEmpty(null)) {
									extras.putString("paymentsPurchaseParams", null);
								}
								// Pending purchases are flagged only when both client.k and
								// client.p_2 are true.
								if (pendingSupported && pendingEnabled) {
									extras.putBoolean("enablePendingPurchases", true);
								}
								
								final ArrayList<String> detailsTokens = new ArrayList<>();
								final ArrayList<String> offerIdTokens = new ArrayList<>();
								final ArrayList<String> offerIds = new ArrayList<>();
								final ArrayList<Integer> offerTypes = new ArrayList<>();
								final ArrayList<String> serializedDocIds = new ArrayList<>();
								
								boolean hasOfferIdToken = false;
								boolean hasOfferId = false;
								boolean hasOfferType = false;
								boolean hasDocId = false;
								
								// The four offer lists stay index-aligned with items, because
								// every item adds one entry to each, even an empty one.
								// skuDetailsTokens receives only non-empty tokens.
								for (int i = 0; i < items.size(); i++) {
									
									final SkuDetails details = items.get(i);
									
									if (!details.b.optString("skuDetailsToken").isEmpty()) {
										detailsTokens.add(details.b.optString("skuDetailsToken"));
									}
									
									String offerIdToken = "";
									
									try {
										// offer_id_token is parsed as fresh JSON from the string
										// in details.a, while the other values come from the
										// details.b object.
										offerIdToken = new JSONObject(details.a).optString("offer_id_token");
									}
									catch (final JSONException exception) {
										// 无法解析时保持为空
									}
									
									final String offerId = details.b.optString("offer_id");
									final int offerType = details.b.optInt("offer_type");
									final String docId = details.b.optString("serializedDocid");
									
									offerIdTokens.add(offerIdToken);
									// Each has-flag turns true once any item supplies a non-empty
									// or non-zero value. For example, one item with offer_type 2
									// sets hasOfferType and sends the list [2]; a missing
									// offer_type reads as 0.
									hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
									offerIds.add(offerId);
									hasOfferId |= !TextUtils.isEmpty(offerId);
									offerTypes.add(offerType);
									hasOfferType |= offerType != 0;
									hasDocId |= !TextUtils.isEmpty(docId);
									serializedDocIds.add(docId);
								}
								
								if (!detailsTokens.isEmpty()) {
									extras.putStringArrayList("skuDetailsTokens", detailsTokens);
								}
								if (hasOfferIdToken) {
									
									// Offer id tokens need client.m; without it the flow stops
									// with p.h before anything is sent.
									if (!client.m) {
										
										failure = d.b.a.a.p.h;
										break launch;
									}
									extras.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
								}
								if (hasOfferId) {
									extras.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
								}
								if (hasOfferType) {
									extras.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
								}
								if (hasDocId) {
									extras.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
								}
								
								boolean hasPackageName = false;
								
								if (!TextUtils.isEmpty(first.c())) {
									
									extras.putString("skuPackageName", first.c());
									hasPackageName = true;
								}
								if (!TextUtils.isEmpty(null)) {
									extras.putString("accountName", null);
								}
								// Items after the first are sent as two parallel lists of a() and
								// b(), while the first item travels separately.
								if (items.size() > 1) {
									
									final ArrayList<String> additionalSkus = new ArrayList<>(items.size() - 1);
									final ArrayList<String> additionalTypes = new ArrayList<>(items.size() - 1);
									
									for (int i = 1; i < items.size(); i++) {
										additionalSkus.add(items.get(i).a());
										additionalTypes.add(items.get(i).b());
									}
									extras.putStringArrayList("additionalSkus", additionalSkus);
									extras.putStringArrayList("additionalSkuTypes", additionalTypes);
								}
								// A PROXY_PACKAGE extra on the activity's launch intent is passed
								// through with that package's version name. If the package is not
								// found, the text package not found is sent instead.
								if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
									
									final String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
									extras.putString("proxyPackage", proxyPackage);
									
									try {
										extras.putString("proxyPackageVersion", client.e.getPackageManager()
												.getPackageInfo(proxyPackage, 0).versionName);
									}
									catch (final PackageManager.NameNotFoundException exception) {
										extras.putString("proxyPackageVersion", "package not found");
									}
								}
								
								// 按客户端支持的功能选择 API 版本
								final int apiVersion;
								
								// For example, client.n with a non-empty first.c() gives 15.
								// Otherwise client.k gives 9. Otherwise the result is 7 when
								// params.g is set and 6 when it is not.
								if (client.n && hasPackageName) {
									apiVersion = 15;
								}
								else if (client.k) {
									apiVersion = 9;
								}
								else {
									apiVersion = params.g ? 7 : 6;
								}
								
								callable = new d.b.a.a.b0(client, apiVersion, first, skuType, params, extras);
								handler = client.c;
							}
							else {
								
								callable = new d.b.a.a.v(client, first, skuType);
								handler = client.c;
							}
							
							// client.g receives the same 5000 ms limit that future.get waits
							// below, so a slow response ends as a timeout failure.
							final Future future = client.g(callable, 5000L, null, handler);
							
							try {
								
								final Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
								final int responseCode = d.d.a.a.d.c.a.a(response, "BillingClient");
								final String debugMessage = d.d.a.a.d.c.a.d(response, "BillingClient");
								
								// A nonzero code is reported with the bundle's debug message and
								// returns, so the shared report at the end is not reached.
								if (responseCode != 0) {
									
									d.d.a.a.d.c.a.f("BillingClient",
											"Unable to buy item, Error response code: " + responseCode);
									
									final d.b.a.a.g_2 error = new d.b.a.a.g_2();
									error.a = responseCode;
									error.b = debugMessage;
									client.e(error);
									return;
								}
								
								// On success, the pending intent from BUY_INTENT is handed to
								// ProxyBillingActivity, which the activity starts.
								final Intent intent = new Intent(activity, ProxyBillingActivity.class);
								intent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
								activity.startActivity(intent);
							}
							catch (final TimeoutException | CancellationException exception) {
								
								d.d.a.a.d.c.a.f("BillingClient", "Time out while launching billing flow: ; for sku: " +
										skuNames + "; try to reconnect");
								failure = d.b.a.a.p.m;
								break launch;
							}
							catch (final Exception exception) {
								
								d.d.a.a.d.c.a.f("BillingClient", "Exception while launching billing flow: ; for sku: " +
										skuNames + "; try to reconnect");
								failure = d.b.a.a.p.l;
								break launch;
							}
							
							final d.b.a.a.g_2 okResult = d.b.a.a.p.k;
							return;
						}
						
						// Reached only through break launch, since the block itself ends in
						// return, so failure is always assigned before this call.
						client.e(failure);
					}
				}
			}
		}
	}
}
