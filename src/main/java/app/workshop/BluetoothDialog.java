/*
 * Builds the pieces of a bottom-sheet picker made of radio-button rows and ties the sheet's
 * lifetime to the owning preview panel. onShow hides the owner's content view and onDismiss shows
 * it again, cancels any running Bluetooth discovery and clears pending. Taps on item layouts are
 * handled only while the sheet is showing: the tapped view is marked pressed and disabled, then
 * PrinterSelectRunnable is posted and EnableViewTask follows 100 ms later. isShowing needs the
 * dialog and contentView both set, so width updates and dismissals do nothing until content is
 * attached.
 */
package app.workshop;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import java.util.ArrayList;

public class BluetoothDialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Reference to this instance, passed wherever the dialog acts as a listener or is handed to
     * posted tasks.
     */
    public final BluetoothDialog self = this;
    public final Main activity;
    public final PreviewDialog owner;
    /**
     * Standard Android settings action that opens the system Bluetooth settings screen.
     */
    public final Intent settingsIntent = new Intent("android.settings.BLUETOOTH_SETTINGS");
    /**
     * Every radio button made by createRow is appended here in creation order, so callers can
     * check or uncheck rows by position.
     */
    public final ArrayList<androidx.appcompat.widget.AppCompatRadioButton> items = new ArrayList();
    public final int textColor;
    public final BluetoothAdapter bluetoothAdapter;
    public final AppPrefs prefs;
    public final ProgressController progressController;
    public final DeviceInfo metrics;
    public final AlertPanel alertPanel;
    public View contentView;
    public BottomSheetDialog dialog;
    public int dialogWidth;
    public final int accentColor;
    public LinearLayout container;
    /**
     * Reset to false whenever the sheet is dismissed.
     */
    public boolean pending;

    public BluetoothDialog(
            Main activity, AppPrefs prefs, ProgressController progressController,
            AlertPanel alertPanel, PreviewDialog owner,
            int textColor) {
        this.prefs = prefs;
        metrics = prefs.deviceInfo;
        this.activity = activity;
        this.progressController = progressController;
        this.alertPanel = alertPanel;
        this.owner = owner;
        this.textColor = textColor;
        // Uses the red color resource when the read theme is enabled, otherwise the green one.
        accentColor = metrics.getThemeColor(activity, prefs.isReadThemeEnabled()
                ? R.color.reds : R.color.greens);
        // Null on devices without Bluetooth, which is why onDismiss checks for null before
        // touching it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // At construction no dialog exists yet, so this only fills in dialogWidth.
        updateWidth();
    }

    public void updateWidth() {
        // Takes the shorter screen side so the sheet fits in either orientation, e.g. 1080x2340
        // gives 1080.
        dialogWidth = Math.min(metrics.getScreenWidth(), metrics.getScreenHeight());
        // Changes the live layout params only when the sheet is up; otherwise the new width
        // applies the next time it is laid out.
        if (isShowing()) contentView.getLayoutParams().width = dialogWidth;
    }

    public final boolean isShowing() {
        return dialog != null && dialog.isShowing() && contentView != null;
    }

    public void dismissDialog() {
        if (isShowing()) dialog.dismiss();
    }

    public final void setPanelVisible(boolean visible) {
        // The owner may be null or not yet showing, in which case the call is ignored.
        if (owner != null && owner.contentView != null && owner.isShowing()) {
            owner.contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final androidx.appcompat.widget.AppCompatTextView createLabel(int resourceId) {
        androidx.appcompat.widget.AppCompatTextView label = new androidx.appcompat.widget.AppCompatTextView(activity, null);
        label.setPadding(metrics.dpToPx(10), 0, metrics.dpToPx(10), 0);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextSize(14);
        label.setTextColor(textColor);
        // The label text comes from the string resource, upper-cased.
        label.setText(getString(resourceId).toUpperCase());
        return label;
    }

    /**
     * Each item has a fixed 48dp height and routes its clicks to this dialog's onClick; the id
     * lets the click handler tell the items apart.
     */
    public final LinearLayout createItemLayout(int id) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                metrics.dpToPx(48)));
        layout.setPadding(metrics.dpToPx(10), 0, metrics.dpToPx(10), 0);
        layout.setGravity(Gravity.CENTER);
        layout.setOnClickListener(self);
        layout.setId(id);
        return layout;
    }

    public final LinearLayout createRow(String name, View.OnClickListener listener) {
        androidx.appcompat.widget.AppCompatRadioButton radio = new androidx.appcompat.widget.AppCompatRadioButton(activity);
        radio.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The radio button does not take taps itself, so a tap anywhere on the row reaches the
        // row's listener.
        radio.setClickable(false);
        radio.setChecked(false);
        androidx.appcompat.widget.AppCompatTextView label = new androidx.appcompat.widget.AppCompatTextView(activity, null);
        label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        label.setTextSize(16);
        label.setTextColor(textColor);
        label.setText(name);
        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOnClickListener(listener);
        layout.addView(radio);
        layout.addView(label);
        items.add(radio);
        return layout;
    }

    // Returns the last line of the trimmed text; null or empty input counts as "null".
    public final String lastLine(String value) {
        if (value == null || value.isEmpty()) value = "null";
        // Trimming first drops trailing newlines, e.g. "a\nb\n" becomes "a\nb" and "b" is
        // returned.
        String[] lines = value.trim().split("\n");
        return lines[lines.length - 1];
    }

    public final String getString(int resourceId) {
        return activity.getString(resourceId);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        setPanelVisible(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops a scan that is still running so it does not continue after the sheet closes.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) bluetoothAdapter.cancelDiscovery();
        setPanelVisible(true);
        pending = false;
    }

    @Override
    public void onClick(View view) {
        if (isShowing()) {
            // The view is disabled before the work is posted, so repeated taps in the meantime are
            // ignored until EnableViewTask runs.
            view.setBackgroundResource(R.drawable.bg_item_pressed);
            view.setEnabled(false);
            view.post(new PrinterSelectRunnable(self, view));
            view.postDelayed(new EnableViewTask(self, view), 100);
        }
    }
}
