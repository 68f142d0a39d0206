/*
 * Carries out one preview-sheet action, chosen by the clicked view's id, which holds a string
 * resource id: delete, print, send, share or cancel. Every branch reads its state from the
 * PreviewDialog presenter. Missing data is reported through presenter.dialogHelper.showAlert
 * instead of acting. Delete hands the database write to a background thread and comes back to the
 * presenter's looper for UI work, while share hands file writing to ImageSaveTask on its own
 * thread. Successful branches close presenter.bottomSheetController's dialog, and delete and send
 * also dismiss the presenter.
 */
package app.workshop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.report.calendar.RemoveEntryTask;
import app.report.calendar.UserListFragment;

import com.renlenia.mobileworkshop.R;

import java.util.ArrayList;

public class ActionRunnable implements Runnable {
  public final PreviewDialog presenter;
  public final View view;

  public ActionRunnable(PreviewDialog presenter, View view) {
    this.presenter = presenter;
    this.view = view;
  }

  @Override
  public void run() {
    // An id that matches none of the cases does nothing.
    switch (view.getId()) {
      case R.string.action_delete:
        // values must pass isValid before any thread starts; otherwise the no_data alert in the
        // else branch is shown and nothing is written.
        if (presenter.isValid(presenter.values)) {
          // saveUserData runs on a new thread. Its result comes back through a handler on the
          // presenter's looper for the UI work.
          new Thread(new Runnable() {
            @Override
            public void run() {
              // The handler is built here on the worker thread but bound to presenter.looper, so
              // handleMessage runs on that looper and not on this thread.
              Handler handler = new Handler(presenter.looper) {
                @Override
                public void handleMessage(Message message) {
                  // Only a save result of exactly 1 counts as success; any other value, or a
                  // missing entry that defaults to -1, shows the no_database_update alert.
                  if (message.getData().getInt("cmWx0", -1) == 1) {
                    UserListFragment fragment = presenter.userListFragment;
                    int count = presenter.recordId;

                    // The list removal only runs for a positive recordId. The items are first
                    // copied into a new ArrayList, so RemoveEntryTask works on a snapshot while it
                    // runs on its own thread.
                    if (count > 0) {
                      ArrayList entries = new ArrayList<>(fragment.userListModel.getItems());
                      new Thread(new RemoveEntryTask(fragment.adapter, entries, count)).start();
                    }

                    presenter.bottomSheetController.dismissDialog();
                    presenter.dismiss();
                  } else {
                    presenter.dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error,
                      PreviewDialog.getString(presenter, R.string.no_database_update), false);
                  }
                }
              };

              Message message = handler.obtainMessage();
              Bundle bundle = new Bundle();
              // saveUserData runs here on the worker thread, and its int result is the only thing
              // carried back in the message.
              bundle.putInt("cmWx0", presenter.database.saveUserData(presenter.recordId, presenter.values, true, true));
              message.setData(bundle);
              handler.sendMessage(message);
            }
          }).start();
        } else {
          presenter.dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, presenter.context.getString(R
            .string.no_data), false);
        }
        break;
      case R.string.action_print:
        // Printing needs both a billing pane and valid values; if either is missing, the no_data
        // alert is shown.
        if (presenter.billingPane == null || !presenter.isValid(presenter.values)) {
          presenter.dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, presenter.context.getString(R
            .string.no_data), false);
        } else {
          // Only the bottom sheet is closed here, so the presenter itself stays open after the
          // printer connection is requested.
          presenter.context.startPrinterConnection(presenter.source, presenter.self, presenter.showingLabel);
          presenter.bottomSheetController.dismissDialog();
        }
        break;
      case R.string.action_send:
        // A null or empty option list shows the no_data alert. Otherwise only the first selected
        // option is acted on: the break after the inner switch leaves the loop, and a selected
        // option whose value matches neither case is consumed without effect.
        if (presenter.options == null || presenter.options.size() <= 0) {
          presenter.dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, presenter.context.getString(R
            .string.no_data), false);
        } else {
          for (PreviewDialog.Option option : presenter.options) {
            if (option.selected) {
              switch (option.value) {
                case R.string.action_sms:
                  // The contact is passed unchanged as the scheme-specific part of an sms URI.
                  if (presenter.isUsable(presenter.contact)) {
                    PreviewDialog.startActivity(presenter,
                      new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", presenter.contact, null)));
                    presenter.bottomSheetController.dismissDialog();
                    presenter.dismiss();
                  } else {
                    presenter.dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, presenter.context
                      .getString(R.string.no_contact), false);
                  }
                  break;
                case R.string.action_whatsapp:
                  if (presenter.isUsable(presenter.contact)) {
                    String defaultNumber = presenter.contact;
                    String countryCode = presenter.prefs.getWorkshopProfile(4);

                    // Leading zeros are replaced by the country code
                    if (defaultNumber.startsWith("0")) {
                      // On the first match i is 0, so substring(0) changes nothing. Resetting i to
                      // 0 lets i++ make it 1, so each later match drops one leading zero. Example:
                      // "00712" stays "00712", then becomes "0712", then "712".
                      for (int i = 0; i < defaultNumber.length(); i++) {
                        if (defaultNumber.startsWith("0")) {
                          defaultNumber = defaultNumber.substring(i);
                          i = 0;
                        }
                      }

                      // The code comes from workshop profile entry 4; for example, with a profile
                      // value of "+44", "0712" ends as "+44712".
                      defaultNumber = countryCode + defaultNumber;
                    }

                    // Leading plus signs are removed with the same loop pattern, so "+44712"
                    // becomes "44712" before it goes into the phone parameter.
                    if (defaultNumber.startsWith("+")) {
                      for (int i = 0; i < defaultNumber.length(); i++) {
                        if (defaultNumber.startsWith("+")) {
                          defaultNumber = defaultNumber.substring(i);
                          i = 0;
                        }
                      }
                    }

                    // Stripping can leave the number unusable, so it is checked again before the
                    // URL is built; the text parameter is always empty.
                    if (presenter.isUsable(defaultNumber)) {
                      String uri = String.format("https://api.whatsapp.com/send?phone=%s&text=%s", defaultNumber, "");

                      PreviewDialog.startActivity(presenter, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                      presenter.bottomSheetController.dismissDialog();
                      presenter.dismiss();
                    } else {
                      presenter.dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, presenter.context
                        .getString(R.string.no_contact), false);
                    }
                  } else {
                    presenter.dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, presenter.context
                      .getString(R.string.no_contact), false);
                  }
                  break;
              }

              break;
            }
          }
        }
        break;
      case R.string.action_share:
        if (presenter.isValid(presenter.values)) {
          Bitmap bitmap;

          // The shared bitmap matches what the preview currently shows: the label when
          // showingLabel is set, otherwise the receipt preview.
          if (presenter.showingLabel) {
            bitmap = presenter.labelBitmap;
          } else {
            bitmap = presenter.previewBitmap;
          }

          // Without a bitmap or a usable receipt number, nothing happens and no alert is shown.
          // The trimmed receipt number names the file, so " R-12 " gives "R-12.jpg".
          if (bitmap != null && presenter.isUsable(presenter.receiptNumber)) {
            String fileName = presenter.receiptNumber.trim() + ".jpg";

            Thread thread = new Thread(new ImageSaveTask(presenter, fileName, bitmap));

            // dismissDialog runs before saving starts, so it does not wait for the file.
            presenter.bottomSheetController.dismissDialog();
            thread.start();
          }
        } else {
          presenter.dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, presenter.context.getString(R
            .string.no_data), false);
        }
        break;
      case R.string.action_cancel:
        // Cancel closes only the presenter and leaves bottomSheetController's dialog alone.
        presenter.dismiss();
        break;
    }
  }
}
