/*
 * Turns the text of an EntryDialog's input fields into an array of strings and hands it to
 * EntryDialog.saveRecord, with the clicked view's id choosing the mode. Id 0 closes the form, ids
 * 2 and 3 each walk form.inputFields in order, and any other id does nothing. Each trimmed value
 * is normalised by its field's id: it is capitalised, turned into a phone number, rounded to two
 * decimals, or replaced by the session officer, admin id or record id. Amount fields feed running
 * BigDecimal values that later fields read, so the order of inputFields decides the derived
 * values.
 */
package app.workshop;

import android.text.Editable;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.renlenia.mobileworkshop.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.core.session.AdminSession;

public class FormSubmitRunnable implements Runnable {
  public final EntryDialog form;
  public final View view;

  public FormSubmitRunnable(EntryDialog form, View view) {
    this.form = form;
    this.view = view;
  }

  @Override
  public void run() {
    int submitId = view.getId();
    String adminId = String.valueOf(AdminSession.currentAdminId);
    String officer = AdminSession.currentAdminName;
    // Amounts start at getNegativeAmount, which every check below treats as not entered by
    // comparing it against zeroAmount; a parsed negative amount is treated the same way.
    BigDecimal zeroAmount = form.deviceInfo.getZeroAmount();
    BigDecimal deposit = form.deviceInfo.getNegativeAmount();
    BigDecimal billAmount = form.deviceInfo.getNegativeAmount();
    BigDecimal modal = form.deviceInfo.getNegativeAmount();
    BigDecimal commission = form.deviceInfo.getNegativeAmount();
    int index = 0;
    String value = null;
    // entryData has one slot per field and is filled in inputFields order, so inputFields must not
    // hold more than form.fieldCount entries.
    String[] entryData = new String[form.fieldCount];

    switch (submitId) {
      case 0:
        form.dismissDialog();
        return;
      case 2:
        // Mode 2 keeps only a deposit and a balance among the amounts; fields not listed here,
        // such as user_damaged, user_cost or user_price, take the default path.
        for (AutoCompleteTextView input : form.inputFields) {
          Editable editable = input.getText();

          if (editable != null) {
            value = editable.toString().trim();
          }

          switch (input.getId()) {
            case R.string.user_address:
            case R.string.user_notes:
            case R.string.user_device:
            case R.string.user_complaints:
            case R.string.user_contents:
            case R.string.user_warranty:
              value = form.deviceInfo.capitalize(value, false);
              value = form.isFilled(value) ? value : null;
              break;
            // In this mode, name and serial are capitalised but kept even when isFilled would
            // reject them.
            case R.string.user_name:
            case R.string.user_serial:
              value = form.deviceInfo.capitalize(value, true);
              break;
            case R.string.user_contact:
              value = form.prefs.normalizePhone(value);
              break;
            case R.string.user_deposit:
              // A valid deposit is rounded half-up to two places, so "12.345" becomes 12.35; a
              // negative deposit is stored as null.
              if (EntryDialog.isValidAmount(form, value)) {
                deposit = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
                value = deposit.compareTo(zeroAmount) < 0 ? null : form.deviceInfo
                  .trimDecimal(deposit.toPlainString());
              } else {
                value = null;
              }
              break;
            case R.string.user_balance: {
              BigDecimal balance;

              // The balance is the deposit itself, rounded again. It is null unless a deposit
              // field was read earlier in the loop.
              if (deposit.compareTo(zeroAmount) < 0 || (balance = deposit.setScale(2, RoundingMode
                .HALF_UP)).compareTo(zeroAmount) < 0) {
                value = null;
              } else {
                value = form.deviceInfo.trimDecimal(balance.toPlainString());
              }
              break;
            }
            // Officer, officer id and record id ignore the typed text and come from AdminSession
            // and the form instead.
            case R.string.user_officer:
              value = officer;
              break;
            case R.string.user_oid:
              value = adminId;
              break;
            case R.string.user_id:
              value = String.valueOf(form.recordId);
              break;
            default:
              // Any other field is kept only if isFilled accepts it; otherwise it is stored as
              // null.
              value = form.isFilled(value) ? value : null;
              break;
          }

          entryData[index++] = value;
        }
        break;
      case 3:
        for (AutoCompleteTextView input : form.inputFields) {
          Editable editable = input.getText();

          if (editable != null) {
            value = editable.toString().trim();
          }

          switch (input.getId()) {
            case R.string.user_name:
            case R.string.user_serial:
              value = form.deviceInfo.capitalize(value, true);
              value = form.isFilled(value) ? value : null;
              break;
            case R.string.user_address:
            case R.string.user_notes:
            case R.string.user_device:
            case R.string.user_damaged:
            case R.string.user_complaints:
            case R.string.user_contents:
            case R.string.user_warranty:
              value = form.deviceInfo.capitalize(value, false);
              value = form.isFilled(value) ? value : null;
              break;
            case R.string.user_contact:
              value = form.prefs.normalizePhone(value);
              break;
            // Cost and price both write billAmount, so when both are present the later field's
            // value is used for total, revenue and balance.
            case R.string.user_cost:
            case R.string.user_price:
              if (EntryDialog.isValidAmount(form, value)) {
                billAmount = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
                value = billAmount.compareTo(zeroAmount) < 0 ? null : form.deviceInfo.trimDecimal(billAmount
                  .toPlainString());
              } else {
                value = null;
              }
              break;
            case R.string.user_deposit:
              if (EntryDialog.isValidAmount(form, value)) {
                deposit = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
                value = deposit.compareTo(zeroAmount) < 0 ? null : form.deviceInfo
                  .trimDecimal(deposit.toPlainString());
              } else {
                value = null;
              }
              break;
            case R.string.user_modal:
              if (EntryDialog.isValidAmount(form, value)) {
                modal = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
                value = modal.compareTo(zeroAmount) < 0 ? null : form.deviceInfo.trimDecimal(modal
                  .toPlainString());
              } else {
                value = null;
              }
              break;
            case R.string.user_commission:
              if (EntryDialog.isValidAmount(form, value)) {
                commission = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
                value = commission.compareTo(zeroAmount) < 0 ? null : form.deviceInfo.trimDecimal(commission
                  .toPlainString());
              } else {
                value = null;
              }
              break;
            // Total adds the commission to billAmount, e.g. price 100 plus commission 15 gives
            // 115, and is the price alone without a commission. The later balance field then
            // uses the total.
            case R.string.user_total:
              if (billAmount.compareTo(zeroAmount) < 0) {
                value = null;
              } else {
                if (commission.compareTo(zeroAmount) >= 0) {
                  billAmount = billAmount.add(commission);
                }

                value = form.deviceInfo.trimDecimal(billAmount.toPlainString());
              }
              break;
            // Revenue is billAmount minus modal when a modal was entered. If the total field came
            // earlier, billAmount already includes the commission, so price 100, commission 15 and
            // modal 60 give 55.
            case R.string.user_revenue:
              if (billAmount.compareTo(zeroAmount) < 0) {
                value = null;
              } else {
                BigDecimal revenue = billAmount.setScale(2, RoundingMode.HALF_UP);

                if (modal.compareTo(zeroAmount) >= 0) {
                  revenue = revenue.subtract(modal);
                }

                value = form.deviceInfo.trimDecimal(revenue.toPlainString());
              }
              break;
            // Balance subtracts billAmount from the deposit and can go negative: a deposit of 50
            // against a total of 115 gives -65. Without a deposit the balance is null; without a
            // bill amount it is the deposit.
            case R.string.user_balance:
              if (deposit.compareTo(zeroAmount) < 0) {
                value = null;
              } else {
                if (billAmount.compareTo(zeroAmount) >= 0) {
                  deposit = deposit.subtract(billAmount);
                }

                value = form.deviceInfo.trimDecimal(deposit.toPlainString());
              }
              break;
            case R.string.user_officer:
              value = officer;
              break;
            case R.string.user_oid:
              value = adminId;
              break;
            case R.string.user_id:
              value = String.valueOf(form.recordId);
              break;
            default:
              value = form.isFilled(value) ? value : null;
              break;
          }

          entryData[index++] = value;
        }
        break;
      default:
        return;
    }

    // Only modes 2 and 3 reach this call, and submitId is passed along with the array.
    EntryDialog.saveRecord(form, submitId, entryData);
  }
}
