/*
 * Turns amount text into a currency string made of an optional minus sign, the stored currency
 * symbol and the digits written by a locale number format. The symbol is read from preferences at
 * construction, while the format is built on the first formatCurrency call and reused after that.
 * stripTrailingZeros serves only as a check: text it rejects, or text that is not a number, is
 * shown as zero, and blank input gives "-".
 */
package app.util;

import android.content.Context;

import com.renlenia.mobileworkshop.R;

import app.workshop.AppPrefs;
import app.core.session.AdminSession;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyFormatter {
    public final Context
            context;
    public String
            currencySymbol;
    public NumberFormat
            numberFormat;
    public final int
            languageMode;
    public final BigDecimal
            zeroAmount;

    public CurrencyFormatter(Context context, AppPrefs appPrefs) {
        this.context = context;
        // Reads the symbol from a stored preference, falling back to the app's currency string
        // resource.
        currencySymbol = appPrefs.prefsEditor.getString("Y3VycmVuY3lDb2Rl", appPrefs.getAppString(R.string.app_currency));
        languageMode = appPrefs.getLanguageIndex();
        zeroAmount = new BigDecimal("0").setScale(2, RoundingMode.HALF_UP);
    }

    public String formatCurrency(String amount) {
        if(isNotBlank(amount)) {
            amount = amount.trim();
            if(this.numberFormat == null) {
                Locale currencyLocale = AdminSession.getLocale(this.context);
                String currencyLanguage = currencyLocale.getLanguage();
                String currencyCountry = currencyLocale.getCountry();
                // Mode 1 keeps the locale's country but writes English, and mode 2 uses Indonesian
                // for Indonesia; a locale with no country falls back to the United States.
                if(languageMode == 1) { /* For English */
                    currencyLanguage = "en";
                } else if(languageMode == 2) { /* For Indonesian */
                    currencyLanguage = "id";
                    currencyCountry = "id";
                } if(!isNotBlank(currencyCountry)) currencyCountry = "us";
                this.numberFormat = NumberFormat.getCurrencyInstance(new Locale(currencyLanguage, currencyCountry));
                this.numberFormat.setMinimumFractionDigits(2);
            } boolean amountValid = isNotBlank(amount); if(amountValid) {
                try {
                    // A null from stripTrailingZeros is caught too, since parsing null throws, so
                    // "12." or "1.2.3" count as zero.
                    String intValue = stripTrailingZeros(amount = amount.trim());
                    if(!isNotBlank((new BigDecimal(intValue).setScale(2, RoundingMode.HALF_UP).toPlainString())))
                        amountValid = false;
                }  catch (Exception ignored) { amountValid = false; }
            }
            /* Assign zero amount... */
            if(!amountValid) amount = "0";
            // The trimmed original is parsed here, not the stripped text, so "12.50" keeps its
            // fraction.
            BigDecimal bigDecimal = new BigDecimal(amount);
            // Parentheses are removed because the sign is added separately, from the comparison
            // with zero below.
            amount = numberFormat.format(bigDecimal).replace("(", "").replace(")","");
            StringBuilder amountBuilder = new StringBuilder(bigDecimal.compareTo(zeroAmount) >= 0 ? "" : "-").append(currencySymbol);
            /* Skip everything before the first digit of the formatted amount */
            int index = 0;
            // Finds the first digit so the locale's own symbol and sign are dropped: for formatted
            // text "-$12.50" the index lands on 1, leaving "12.50" after the new prefix. With no
            // digit, the whole text is kept.
            for(int i=0; i < amount.length(); i++) {
                try {
                    Integer.parseInt(amount.substring(i, i + 1));
                    index = i;
                    break;
                } catch (Exception ignored) { }
            } amountBuilder.append(amount.substring(index));
            return amountBuilder.toString();
        } return "-";
    }

    public final boolean isNotBlank(String text) {
        if(text != null) {
            if(!text.startsWith(" ")) {
                text = text.trim();
                if(!text.isEmpty() &&
                        !text.equals("null")) {
                    return true;
                }
            }
        } return false;
    }

    /**
     * A fraction parsing to zero is dropped: "12.00" gives "12", "12.50" stays. Several dots, a
     * trailing dot or a fraction that is not an integer return null; text without a dot is returned
     * as is.
     */
    public final String stripTrailingZeros(String amount) {
        if(isNotBlank(amount)) {
            if(amount.contains(".")) {
                String limitResult[] = amount.split("\\.");
                // ".5" splits into an empty whole part and "5" and returns ".5", while "12." gives
                // one part and falls through to null.
                if(limitResult.length == 2) {
                    try {
                        if(new BigInteger(limitResult[1]).signum() > 0) {
                            return limitResult[0] + "." + limitResult[1];
                        } else {
                            return limitResult[0];
                        }
                    } catch (Exception ignored) { }
                }
                return null;
            } return amount;
        } return amount;
    }

}
