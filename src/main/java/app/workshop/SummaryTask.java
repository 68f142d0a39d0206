/*
 * Builds the drawer summary in two phases. run() gathers revenue amounts from ShopDatabase into a
 * String array with fixed slots. It posts the array in a Message to a Handler on
 * activity.mainLooper, which stores it in activity.extraLabels. The handler then swaps the panel
 * under drawerParentLayout for a newly built one, with one titled card per id in
 * prefs.optionHintIds. The data card pairs extraIconIds with extraKeys, and the revenue card pairs
 * extraLabelIds with extraLabels. A null slot stands for a zero amount and is drawn as a formatted
 * zero.
 */
package app.workshop;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.core.session.AdminSession;

/**
 * Computes the revenue strings off the main thread, then rebuilds the summary view on
 * activity.mainLooper.
 */
public class SummaryTask implements Runnable {
	
	public final Main activity;
	/**
	 * When false, the handler still removes the old panel but adds none.
	 */
	public final boolean showDetails;
	
	public SummaryTask (Main activity, boolean showDetails) {
		
		this.activity = activity;
		this.showDetails = showDetails;
	}
	
	@Override
	public void run () {
		
		// Bound to mainLooper so every view change below happens on that looper's thread.
		final Handler handler = new Handler (activity.mainLooper) {
			@Override
			public void handleMessage (Message message) {
				
				// extraLabels is stored even when there is no container to draw into.
				activity.extraLabels = message.getData().getStringArray ("cmWx0");
				
				// Without a parent layout nothing is removed or drawn; only extraLabels is
				// updated.
				if (activity.drawerParentLayout != null) {
					
					if (activity.drawerContentLayout != null) {
						
						// Removing first keeps at most one summary panel under the parent.
						activity.drawerParentLayout.removeView (activity.drawerContentLayout);
					}
					
					if (showDetails && activity.isSummaryEnabled()) {
						
						activity.insetsHelper.readLegacyInsets();
						
						// Bottom padding follows the system inset. With an inset of 48 px and
						// dpToPx(5f) giving 10, the bottom is 58 px. With no inset it falls back
						// to 10 dp.
						final int bottomInset = activity.insetsHelper.insetBottom;
						
						final LinearLayout pad = new LinearLayout (activity.context);
						
					    		pad.setPadding (activity.deviceInfo.dpToPx (10f), activity.deviceInfo.dpToPx (10f), activity.deviceInfo.dpToPx (10f), bottomInset > 0 ? bottomInset + activity.deviceInfo.dpToPx (5f) : activity.deviceInfo.dpToPx (10f));
					    		
					    		pad.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					    		pad.setOrientation (LinearLayout.VERTICAL);
							pad.setGravity (Gravity.BOTTOM);
							
						// Outside screen 0, or when the summary is hidden, an empty pad still
						// replaces the old panel.
						if (AdminSession.currentScreen == 0 && activity.isSummaryVisible()) {
							
							// The default order is the data card, then the revenue card. It is
							// stored back in prefs, so later runs reuse the same array.
							if (activity.prefs.optionHintIds == null) activity.prefs.optionHintIds = new int[] {R.string.summary_data_title, R.string.summary_revenue_title};

							int pageTitleId;
							
							for (int pageId : activity.prefs.optionHintIds) {
							
								final LinearLayout layout = new LinearLayout (activity.context); layout.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); layout.setBackgroundResource (activity.redTheme ? R.drawable.bg_summary_content_red : R.drawable.bg_summary_content_green); layout.setOrientation (LinearLayout.VERTICAL);
								
								// The assignment inside setText records the id the switch uses to
								// pick the card body. An id matching neither case gets a title
								// with no rows.
								final AppCompatTextView labelTitle = new AppCompatTextView (activity.context, null); labelTitle.setPadding (activity.deviceInfo.dpToPx (5f), activity.deviceInfo.dpToPx (5f), activity.deviceInfo.dpToPx (5f), activity.deviceInfo.dpToPx (5f)); labelTitle.setBackgroundResource (activity.redTheme ? R.drawable.bg_summary_title_red : R.drawable.bg_summary_title_green); labelTitle.setTypeface (Typeface.DEFAULT_BOLD); labelTitle.setTextSize (14f); labelTitle.setTextColor (activity.accentColor); labelTitle.setText (pageTitleId = pageId);
									
								layout.addView (labelTitle);
								
								switch (pageTitleId) {
								
									case R.string.summary_data_title:
									
										int elementId;
										String value;
											
										// extraIconIds and extraKeys are parallel arrays. A value is
										// found by the position of its id in extraIconIds. If the
										// lengths differ, every row shows a fallback instead.
										for (int i : activity.extraIconIds) {
									
											value = null;
											elementId = 0;
											
											if (activity.extraKeys == null || activity.extraIconIds == null || activity.extraKeys.length != activity.extraIconIds.length) {
												
												value = activity.deviceInfo.isNumber ("0") ? "0" : "null";
												
											} else {
												
												for (int j : activity.extraIconIds) {
													
													// The scan stops at the first position of i. With
													// duplicate ids, every duplicate row shows the value
													// from that first position.
													if (j == i) {
													
														value = activity.deviceInfo.nullIfBlank (activity.extraKeys[elementId]);
														break;
													}
													
													elementId++;
												}
											}
										
											final AppCompatTextView label = new AppCompatTextView (activity.context, null); label.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)); label.setGravity (Gravity.START); label.setTextSize (12f); label.setTextColor (activity.accentColor); label.setText (i);
											final AppCompatTextView correspondingValue = new AppCompatTextView (activity.context, null); correspondingValue.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); correspondingValue.setContentDescription (activity.getString (i) + " " + value); correspondingValue.setText (value); correspondingValue.setGravity (Gravity.END); correspondingValue.setTextSize (12f); correspondingValue.setTextColor (activity.accentColor);
											// Only the row labelled summary_data_edited gets 5 dp
											// of bottom padding.
											final LinearLayout linear = new LinearLayout (activity.context); linear.setPadding (activity.deviceInfo.dpToPx (5f), 0, activity.deviceInfo.dpToPx (5f), i == R.string.summary_data_edited ? activity.deviceInfo.dpToPx (5f) : 0); linear.addView (label); linear.addView (correspondingValue);
											
											layout.addView (linear);
										}
									
									break;
									
									case R.string.summary_revenue_title:
									
										for (int i : activity.extraLabelIds) {
									
											value = null;
											
											// This check is the rule the fixed slots in run() must
											// keep. extraLabels is read by the position of each
											// id in extraLabelIds.
											if (activity.extraLabels == null || activity.extraLabelIds == null || activity.extraLabels.length != activity.extraLabelIds.length) {
												
												// With mismatched arrays every revenue row shows a
												// formatted zero.
												value = activity.currencyFormatter.formatCurrency ("0");
												
											} else {
												
												elementId = 0;
												
												for (int j : activity.extraLabelIds) {
												
													if (j == i) {
														
														// a zero amount is shown as "0"
														value = activity.deviceInfo.isNumber (activity.extraLabels[elementId]) && new BigDecimal (activity.extraLabels[elementId]).setScale (2, RoundingMode.HALF_UP).equals (activity.deviceInfo.getZeroAmount()) ? null : activity.extraLabels[elementId];
														// BigDecimal.equals also compares scale, which is
														// why setScale(2) precedes the zero test. A null
														// slot and a zero amount both end up formatted from
														// "0".
														value = activity.currencyFormatter.formatCurrency (value == null ? "0" : value);
														break;
													}
													
													elementId++;
												}
											}
											
											final AppCompatTextView label = new AppCompatTextView (activity.context, null); label.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)); label.setGravity (Gravity.START); label.setTextSize (12f); label.setTextColor (activity.accentColor); label.setText (i);
											final AppCompatTextView correspondingValue = new AppCompatTextView (activity.context, null); correspondingValue.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); correspondingValue.setContentDescription (activity.getString (i) + " " + value); correspondingValue.setText (value); correspondingValue.setGravity (Gravity.END); correspondingValue.setTextSize (12f); correspondingValue.setTextColor (activity.accentColor);
											// Only the summary_revenue_day row gets 5 dp of bottom
											// padding.
											final LinearLayout linear = new LinearLayout (activity.context); linear.setPadding (activity.deviceInfo.dpToPx (5f), 0, activity.deviceInfo.dpToPx (5f), i == R.string.summary_revenue_day ? activity.deviceInfo.dpToPx (5f) : 0); linear.addView (label); linear.addView (correspondingValue);
											
											layout.addView (linear);
										}
									break;
								}
								
								// Each card is wrapped in 5 dp of vertical padding to space the
								// cards apart.
								final LinearLayout setting = new LinearLayout (activity.context); setting.setPadding (0, activity.deviceInfo.dpToPx (5f), 0, activity.deviceInfo.dpToPx (5f));
								
								setting.addView (layout);
									
								pad.addView (setting);
							}
						}
						
						// Keeping the reference lets the next run remove this pad.
						activity.drawerContentLayout = pad;
						activity.drawerParentLayout.addView (activity.drawerContentLayout);
					}
				}
			}
		};
		
		final Message message = handler.obtainMessage();
		final Bundle bundle = new Bundle();
		
		// The slots are fixed: bill 0, modal 1, month 2, day 3. extraLabelIds must list its ids in
		// that order and have at least four entries, or the handler pairs values with the wrong
		// labels.
		final String[] summary = new String[activity.extraLabelIds.length];
		
		
		// A slot is filled only when its id appears in extraLabelIds. Otherwise it stays null and
		// is drawn as zero.
		for (int i : activity.extraLabelIds) {
			
			switch (i) {
				
				case R.string.summary_revenue_remaining_modal:
				
					final ShopDatabase database = activity.database;
					
					final BigDecimal zeroAmount = database.formatter.getZeroAmount();

					final SQLiteDatabase readableDb = database.getReadableDatabase();

					// Sums positive modal over rows that are finished, not exited and not deleted.
					final Cursor select = readableDb.rawQuery ("SELECT SUM(modal) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND modal IS NOT NULL AND modal > 0 AND cost IS NOT NULL AND finished IS NOT NULL AND exit IS NULL  AND deleted = 0;", null);

					select.moveToFirst();
					
					// SQL SUM yields one row with NULL when nothing matches. The text is parsed
					// only when isValidAmount accepts it and is otherwise replaced by zeroAmount.
					BigDecimal fetchedData = select.getCount() > 0 ? database.isValidAmount (select.getString (0)) ? new BigDecimal (select.getString (0)).setScale (2, RoundingMode.HALF_UP) : zeroAmount : zeroAmount;
					
					select.close();
					
					
					// Zero is stored as null so the handler formats it as "0". Other amounts go
					// through trimDecimal as plain strings, which avoids exponent notation.
					summary[1] = fetchedData.equals (zeroAmount) ? null : database.formatter.trimDecimal (fetchedData.toPlainString());
					
				break;
				
				// The bill is cost plus commission minus deposit over finished, open rows, minus
				// the sum of negative balances on exited rows. For example, cost 100.00,
				// commission 5.00, deposit 20.00 and balances −15.00 give 100 + 5 − 20 − (−15) =
				// 100.00.
				case R.string.summary_revenue_remaining_bill:
				
					BigDecimal zeroAmountCombined = activity.database.formatter.getZeroAmount();
					
					SQLiteDatabase readableDbCombined = activity.database.getReadableDatabase();
					
					Cursor selectCombined = readableDbCombined.rawQuery ("SELECT SUM(cost) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND cost IS NOT NULL AND cost > 0 AND finished IS NOT NULL AND exit IS NULL  AND deleted = 0;", null);

					BigDecimal fetchedDataCombined;
					
					// commission and deposit are only added when the cost query returned a row
					if (selectCombined.getCount() > 0) {
						
						selectCombined.moveToFirst();
						
						// A NULL or rejected cost sum becomes zero before commission and deposit
						// are applied.
						fetchedDataCombined = activity.database.isValidAmount (selectCombined.getString (0)) ? new BigDecimal (selectCombined.getString (0)).setScale (2, RoundingMode.HALF_UP) : zeroAmountCombined;
						
						selectCombined.close();
						
						selectCombined = readableDbCombined.rawQuery ("SELECT SUM(commission) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND commission IS NOT NULL AND commission > 0 AND cost IS NOT NULL AND finished IS NOT NULL AND exit IS NULL  AND deleted = 0;", null);

						selectCombined.moveToFirst();
						
						fetchedDataCombined = selectCombined.getCount() > 0 ? activity.database.isValidAmount (selectCombined.getString (0)) ? fetchedDataCombined.add (new BigDecimal (selectCombined.getString (0)).setScale (2, RoundingMode.HALF_UP)) : fetchedDataCombined : fetchedDataCombined;
						
						selectCombined.close();
						
						selectCombined = readableDbCombined.rawQuery ("SELECT SUM(deposit) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND deposit IS NOT NULL AND deposit > 0 AND cost IS NOT NULL AND finished IS NOT NULL AND exit IS NULL  AND deleted = 0;", null);

						selectCombined.moveToFirst();
						
						fetchedDataCombined = selectCombined.getCount() > 0 ? activity.database.isValidAmount (selectCombined.getString (0)) ? fetchedDataCombined.subtract (new BigDecimal (selectCombined.getString (0)).setScale (2, RoundingMode.HALF_UP)) : fetchedDataCombined : fetchedDataCombined;
						
					} else fetchedDataCombined = zeroAmountCombined;
					
					// Closes the deposit cursor, or the cost cursor when that query returned no
					// row.
					selectCombined.close();
					
					// Subtracting the negative balance sum adds its size to the bill. Only exited
					// rows are counted here, unlike the queries above.
					selectCombined = readableDbCombined.rawQuery ("SELECT SUM(balance) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND balance IS NOT NULL AND balance < 0 AND cost IS NOT NULL AND finished IS NOT NULL AND exit IS NOT NULL  AND deleted = 0;", null);

					selectCombined.moveToFirst();
					
					fetchedDataCombined = selectCombined.getCount() > 0 ? activity.database.isValidAmount (selectCombined.getString (0)) ? fetchedDataCombined.subtract (new BigDecimal (selectCombined.getString (0)).setScale (2, RoundingMode.HALF_UP)) : fetchedDataCombined : fetchedDataCombined;
					
					selectCombined.close();
					
					summary[0] = fetchedDataCombined.equals (zeroAmountCombined) ? null : activity.database.formatter.trimDecimal (fetchedDataCombined.toPlainString());
					
				break;
				
				case R.string.summary_revenue_month:
				
					// calculateTotal gets a "year/month/" prefix; the day slot below adds the day
					// after it.
					summary[2] = activity.database.calculateTotal (activity.dateFormatter.getYear() + "/" + activity.dateFormatter.formatMonth() + "/");
					
				break;
				
				case R.string.summary_revenue_day:
				
					summary[3] = activity.database.calculateTotal (activity.dateFormatter.getYear() + "/" + activity.dateFormatter.formatMonth() + "/" + activity.dateFormatter.formatDay());

				break;
			}
		}
		
		// The handler reads the array back under this same key.
		bundle.putStringArray ("cmWx0", summary);
		
		message.setData (bundle);
		handler.sendMessage (message);
	}
}
