/*
 * Checks a purchase list by verifying the first purchase's RSA signature against a Base64 public
 * key kept in preferences, and records the outcome there. handlePurchase is the entry point. On
 * success it stores the order id, signature and token and then rechecks them with isValid. On
 * every failure path it clears all three. The billingClient field has no initializer, so it is
 * null until something assigns it.
 */
package app.workshop;

import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.renlenia.mobileworkshop.Main;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * 购买签名验证与结账控制
 */

public class BillingController {
	public final Main activity;
	
	public final AlertPanel alertPanel;
	
	public final DeviceInfo ui;
	public final LicenseValidator navigator;
	public final TextCodec reporter;
	
	public final AppPrefs store;
	
	public d.b.a.a.c_2 billingClient;
	
	public BillingController(final Main activity, final AppPrefs store,
			final LicenseValidator navigator, final AlertPanel alertPanel) {
		
		this.activity = activity;
		this.store = store;
		// ui and reporter copy the store's field references at construction, so later reassignment
		// of those store fields is not seen here.
		this.ui = store.deviceInfo;
		this.reporter = store.stringCipher;
		this.navigator = navigator;
		this.alertPanel = alertPanel;
	}
	
	/**
	 * Accepts text only if it is non-null, does not start with a space, and after trimming is
	 * neither empty nor the literal word null; e.g. " abc" and "null" fail, "abc " passes.
	 */
	public final boolean isValid(final String s) {
		
		boolean valid = false;
		
		if (s != null && !s.startsWith(" ")) {
			
			final String text = s.trim();
			
			if (!text.isEmpty() && !text.equals("null")) {
				
				valid = true;
			}
		}
		return valid;
	}
	public static boolean handlePurchase(final BillingController c, final List<Purchase> list) {
		
		boolean valid = false;
		
		if (list == null || list.isEmpty()) {
			
			c.store.setOrderId(null);
			c.store.setOrderSign(null);
			c.store.setPurchaseToken(null);
		}
		else {
			
			// Only the first purchase is checked; any others in the list are ignored.
			final Purchase purchase = list.get(0);
			
			if (purchase != null) {
				
				final String b64PublicKey = c.store.getPublicToken();
				final String s = purchase.a;
				final String signature = purchase.b;
				
				// valid starts true, so it is lowered only by a missing value or a failed
				// verification below.
				valid = true;
				
				if (TextUtils.isEmpty(s) ||
					TextUtils.isEmpty(b64PublicKey) ||
					TextUtils.isEmpty(signature)) {
					
					valid = false;
				}
				
				else { X509EncodedKeySpec encodedKeySpec = null;
					
					// A malformed key does not yield false. Bad Base64 throws
					// IllegalArgumentException, and a bad key spec is rethrown as one; both reach
					// the caller.
					try { final byte[] decodedKey = Base64.decode(b64PublicKey, Base64.DEFAULT);
						
						encodedKeySpec = new X509EncodedKeySpec(decodedKey);
						
						final KeyFactory keyFactory =
								KeyFactory.getInstance("RSA");
								
						final PublicKey publicKey = keyFactory.generatePublic(encodedKeySpec);
						
						// Any error while decoding or checking the signature counts as an invalid
						// purchase rather than escaping as an exception.
						try { final byte[] sign = Base64.decode(signature, Base64.DEFAULT);
							
							final Signature signatureValidator = Signature.getInstance
									("SHA1withRSA");
									
							signatureValidator.initVerify(publicKey);
							// getBytes uses the platform default charset, which on Android is
							// UTF-8.
							signatureValidator.update(s.getBytes());
							valid = signatureValidator.verify(sign);
						}
						catch (final IllegalArgumentException signException) { valid = false; }
						
						catch (final Exception verifyException) { valid = false; }
					}
					catch (NoSuchAlgorithmException exception) {
						throw new RuntimeException(exception);
					}
					
					catch (InvalidKeySpecException exception) {
						throw new IllegalArgumentException(exception);
					}
				}
				
				if (valid) {
					
					// orderId is read with optString, so a missing key stores an empty string,
					// which then fails the recheck below.
					c.store.setOrderId(purchase.c.optString("orderId"));
					c.store.setOrderSign(purchase.b);
					c.store.setPurchaseToken(purchase.a());
					
					// Rechecks three stored values: two read directly by fixed preference keys,
					// plus the order id. If any fails isValid the result turns false, but the
					// values just written are not cleared.
					if (!c.isValid(c.store.prefsEditor.getString("cHVyY2hhc2VUb2tlbg", null)) ||
						!c.isValid(c.store.getOrderId()) ||
						!c.isValid(c.store.prefsEditor.getString("b3JkZXJTaWdu", null))) {
						
						valid = false;
					}
				}
				else {
					
					c.store.setOrderId(null);
					c.store.setOrderSign(null);
					c.store.setPurchaseToken(null);
				}
			}
			else {
				
				c.store.setOrderId(null);
				c.store.setOrderSign(null);
				c.store.setPurchaseToken(null);
			}
		}
		return valid;
	}
	/**
	 * Static helper that resolves a string resource through the controller's activity.
	 */
	public static String getAppString(final BillingController controller, final int id) {
		return controller.activity.getString(id);
	}
	
}
