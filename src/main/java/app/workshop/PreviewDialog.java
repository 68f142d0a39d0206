/*
 * Builds a receipt-style preview of one workshop record inside a bottom-sheet dialog, with a
 * second square label pane, and snapshots the visible pane into bitmaps. show() clears all
 * per-showing state and loads an optional logo on a worker thread. It then posts to a Handler on
 * the main looper, which builds the whole view tree from the parallel ids and values arrays. When
 * the scanner preference is on and a receipt number exists, barcode and QR bitmaps are drawn on
 * extra threads and a waiting task shows the dialog; otherwise it is shown at once. The share
 * button shows a spinner until captureView has copied the visible pane, and the radio list
 * switches panes and moves the layout listener that triggers recapture.
 */
package app.workshop;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ListenerSource;
import app.report.calendar.UserListFragment;
import app.util.CurrencyFormatter;
import app.util.DateFormatter;
import app.util.FileStorage;
import app.viewmodel.FormViewModel;
import app.util.AppUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * One object serves as the dialog's show and dismiss listener, as the click listener of its footer
 * buttons and as the layout listener of whichever pane is visible, so every callback reads and
 * writes the same public fields.
 */
public class PreviewDialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener,
        View.OnClickListener, View.OnLayoutChangeListener {
    /**
     * Alias for this object, used inside anonymous Handler and Runnable bodies, where a bare this
     * would mean the inner object, for example when the buttons register their click listener.
     */
    public final PreviewDialog self = this;
    /**
     * The main looper. Handlers built on worker threads pass it in so that their messages are
     * handled on the UI thread, where views may be created and changed.
     */
    public final Looper looper;
    /**
     * dialogWidth is the smaller screen side in pixels and contentWidth is two thirds of it, both
     * set by updateSize.
     */
    public int dialogWidth, contentWidth;
    public final Main context;
    public final AppPrefs prefs;
    public final DeviceInfo deviceInfo;
    public final DateFormatter dateFormatter;
    public final FileStorage storage;
    public final IdGenerator idGenerator;
    public final CurrencyFormatter currencyFormatter;
    public final AlertPanel dialogHelper;
    /**
     * Supplies uidIndex and enterIndex, which isValid checks, and the id offset used to form the
     * receipt number.
     */
    public final FormViewModel recordCountModel;
    public BottomSheetDialog dialog;
    /**
     * The three panes are null until the handler in show() has built the views; onShow and the
     * radio click handler both test all three before they touch them. progressContainer stays null
     * unless a share button was built.
     */
    public View contentView, billingPane, footerView, labelPane, progressContainer;
    /**
     * previewBitmap holds the copied billing or receipt pane and labelBitmap the copied label
     * pane; once both are set, captureView stops capturing. logoBitmap is null when the logo is
     * off or cannot be read.
     */
    public Bitmap previewBitmap, labelBitmap, logoBitmap;
    /**
     * The radio options of the current list, replaced by each new RadioAdapter and read by that
     * adapter's click handler.
     */
    public ArrayList<Option> options;
    /**
     * String resource ids of the record fields, read once from prefs; values must have the same
     * length and order, so values[i] belongs to ids[i].
     */
    public int[] ids;
    public final int textSize, radioTextColor, accentColor, blackColor;
    /**
     * actionType is a string resource id that chooses the title, the radio options and the confirm
     * button.
     */
    public int actionType, iconRes, recordId;
    /**
     * busy is set when show() starts and cleared only on dismissal, on a failed build or when the
     * record is rejected, so a second show() in between does nothing. showingLabel tells which
     * pane is visible.
     */
    public boolean shown, showingLabel, busy;
    /**
     * volatile, so a write made on one thread is seen by reads on another; show() resets it to
     * false.
     */
    public volatile boolean ready;
    public int codesDrawn;
    public UserListFragment userListFragment;
    public ListenerSource source;
    public BottomSheetController bottomSheetController;
    public String receiptNumber, contact;
    public final String dividerText;
    public ShopDatabase database;
    /**
     * Field values of the shown record, parallel to ids.
     */
    public String[] values;

    public PreviewDialog(Main context,
                         AppPrefs prefs,
                         DateFormatter dateFormatter,
                         FileStorage storage,
                         IdGenerator idGenerator,
                         CurrencyFormatter currencyFormatter,
                         AlertPanel dialogHelper,
                         FormViewModel recordCountModel,
                         int textSize,
                         int radioTextColor) {
        // The accent colour comes from the red or green theme colour depending on
        // isReadThemeEnabled; the sizes are worked out last, because updateSize needs deviceInfo.
        super();

        this.context = context;
        this.looper = context.getMainLooper();
        this.prefs = prefs;
        this.deviceInfo = prefs.deviceInfo;
        this.dateFormatter = dateFormatter;
        this.storage = storage;
        this.idGenerator = idGenerator;
        this.currencyFormatter = currencyFormatter;
        this.dialogHelper = dialogHelper;
        this.recordCountModel = recordCountModel;
        // Read once here, so every later isValid check and every view built by show() uses this
        // one id order.
        this.ids = prefs.getUserLabelIds();

        this.textSize = textSize;
        this.radioTextColor = radioTextColor;
        this.accentColor = deviceInfo.getThemeColor(context, prefs.isReadThemeEnabled() ? R.color.reds : R.color.greens);
        this.blackColor = deviceInfo.getThemeColor(context, R.color.black);

        // Divider line: a row of asterisks as long as the text size allows
        String blank = new String(new char[prefs.computeTextSize(textSize)]);
        // new String(new char[n]) makes n NUL characters, which the regex then turns into
        // asterisks; if computeTextSize returns 32, the divider is 32 asterisks.
        this.dividerText = blank.replaceAll("\0", "*");

        // Sets dialogWidth and contentWidth before any show(); the isShowing check inside it is
        // false here because no dialog exists yet.
        updateSize();
    }

    // Encodes the contents with the given format and paints it into the bitmap in black and white
    public static boolean drawCode(PreviewDialog dialog, String contents, Bitmap bitmap, BarcodeFormat format,
                                   int width, int height) {
        // The dialog argument is not read. The result is false when encoding or painting throws,
        // for example when the contents cannot be encoded in the format or the bitmap is smaller
        // than width by height.
        boolean drawn = false;
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height, null);
            // One ARGB value per module, in row-major order: with width 300, the module at x 5, y
            // 2 lands at index 2 * 300 + 5 = 605.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }
                }
            }
            matrix.clear();
            // Writes the whole width-by-height block at the bitmap's top-left corner, using width
            // as the row stride.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            drawn = true;
        } catch (Exception e) {
        }
        return drawn;
    }

    public static void startActivity(PreviewDialog dialog, Intent intent) {
        // Any failure to start the intent, such as no activity handling it, is turned into an
        // error alert instead of reaching the caller.
        try {
            dialog.context.startActivity(intent);
        } catch (Exception e) {
            dialog.dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error,
                    dialog.text(R.string.no_activity), false);
        }
    }

    public static String getString(PreviewDialog dialog, int id) {
        return dialog.context.getString(id);
    }

    /**
     * The option ids become radio buttons in a two-column grid that never scrolls, so all of them
     * are laid out inside the dialog's own scroll view; the wrapper is full width and wraps its
     * height.
     */
    public final View buildList(int[] optionIds) {
        RadioAdapter adapter = new RadioAdapter(optionIds);
        FixedGridLayoutManager layoutManager = new FixedGridLayoutManager(context);

        RecyclerView recyclerView = new RecyclerView(context, null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Keeps at most one detached item view cached, since the list holds only a couple of
        // options.
        recyclerView.setItemViewCacheSize(1);

        LinearLayout root = new LinearLayout(context);
        root.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(recyclerView);
        return root;
    }

    /**
     * Gives a full-width, single-line row of dividerText in black, used between receipt sections.
     */
    public final View buildDivider() {
        AppCompatTextView label = new AppCompatTextView(context, null);
        label.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        label.setTextSize((float) textSize);
        label.setTextColor(Color.BLACK);
        label.setText(dividerText);
        label.setMaxLines(1);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        layout.setGravity(Gravity.START | Gravity.CENTER);
        layout.addView(label);
        return layout;
    }

    /**
     * The left text has no layout params and so wraps its content; the right text fills the rest
     * of the row with END gravity and 5 dp right padding, which pushes amounts such as a formatted
     * price to the right edge.
     */
    public final View buildRow(String left, String right) {
        TextView text1 = new AppCompatTextView(context, null);
        text1.setGravity(Gravity.START);
        text1.setTextSize((float) textSize);
        text1.setTextColor(Color.BLACK);
        text1.setText(left);
        text1.setMaxLines(1);

        AppCompatTextView text2 = new AppCompatTextView(context, null);
        text2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        text2.setPadding(0, 0, deviceInfo.dpToPx(5f), 0);
        text2.setGravity(Gravity.END);
        text2.setTextSize((float) textSize);
        text2.setTextColor(Color.BLACK);
        text2.setText(right);
        text2.setMaxLines(1);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        layout.addView(text1);
        layout.addView(text2);
        return layout;
    }

    public void updateSize() {
        // With a 1080 by 2340 screen, minDimension is 1080, so dialogWidth is 1080 and width is
        // 720.
        int minDimension = Math.min(deviceInfo.getScreenWidth(), deviceInfo.getScreenHeight());
        float width = (minDimension * 2f) / 3f;

        dialogWidth = minDimension;
        // COMPLEX_UNIT_PX returns the value unchanged, so contentWidth is simply width truncated
        // to an int: 720 in the example above.
        contentWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                width,
                deviceInfo.context.getResources().getDisplayMetrics()
        );

        // Only a dialog that is showing has a contentView whose layout params can take the new
        // width.
        if (isShowing()) {
            contentView.getLayoutParams().width = dialogWidth;
        }
    }

    /**
     * A record is accepted only when it has one value per label id and both its uid and enter
     * values pass isUsable; a null array or an array of the wrong length is rejected before any
     * index is read.
     */
    public final boolean isValid(String[] values) {
        return values != null
                && values.length == ids.length
                && isUsable(values[recordCountModel.uidIndex])
                && isUsable(values[recordCountModel.enterIndex]);
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive after the dialog has closed are ignored.
        if (isShowing()) {
            view.setBackgroundResource(R.drawable.bg_item_pressed);
            // Disabling the button blocks repeated taps until ViewResetRunnable runs 100 ms later;
            // ActionRunnable is posted first, so it runs on the next message loop pass, before the
            // reset.
            view.setEnabled(false);

            view.post(new ActionRunnable(this, view));
            view.postDelayed(new ViewResetRunnable(this, view), 100L);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Undoes the hiding done in onShow, so the bottom sheet behind the dialog becomes visible
        // again.
        if (bottomSheetController != null) {
            bottomSheetController.setVisible(true);
        }

        // Clearing busy here is what lets show() run again; the two flags are reset for the next
        // showing.
        shown = false;
        busy = false;
        showingLabel = false;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        boolean ready;
        // True only once the handler in show() has built the panes, so an early show callback does
        // nothing to them.
        ready = (billingPane != null && footerView != null && labelPane != null);

        if (ready) {
            // A capture is only worth making when a share button exists, since only that button
            // waits on the captured bitmaps.
            if (hasPanes()) {
                // Captures whichever pane is visible right now, the label pane or the billing
                // pane.
                View target = showingLabel ? labelPane : billingPane;
                captureView(target);
            }
        }

        if (bottomSheetController != null) {
            // Hides the bottom sheet while this dialog is up; onDismiss shows it again.
            bottomSheetController.setVisible(false);
        }
    }

    public void show(int iconResId,
                     int action,
                     ShopDatabase database,
                     ListenerSource listenerSource,
                     BottomSheetController bottomSheetController,
                     UserListFragment userListFragment) {
        // Returns silently when the activity is finishing, a dialog is up or a previous show() is
        // still building.
        if (!context.isFinishing() && !isShowing() && !busy) {
            // Every per-showing field is cleared, so nothing from the last record, bitmaps and
            // panes included, leaks into this one.
            contentView = null;
            receiptNumber = null;

            billingPane = null;
            footerView = null;
            labelPane = null;

            previewBitmap = null;
            ready = false;
            codesDrawn = 0;
            labelBitmap = null;
            progressContainer = null;
            logoBitmap = null;

            this.database = null;
            this.bottomSheetController = null;
            this.userListFragment = null;
            dialog = null;
            source = null;
            contact = null;
            values = null;
            options = null;

            // Set before the worker starts, so repeated calls block until the dialog is dismissed
            // or building fails.
            busy = true;

            int recordId = listenerSource.id;
            String[] modelValues = listenerSource.values;

            // A record id of zero or less, or a values array rejected by isValid, leads to the
            // no-data alert in the else branch.
            if (recordId > 0 && isValid(modelValues)) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Although built on the worker thread, this Handler is bound to the main
                        // looper, so handleMessage and all the view building in it run on the UI
                        // thread.
                        Handler handler = new Handler(looper) {
                            @Override
                            public void handleMessage(Message msg) {
                                // The receipt number is generated from the id offset plus the
                                // record id passed to show().
                                receiptNumber = idGenerator.formatId(recordCountModel.getIdOffset() + PreviewDialog.this.recordId);
                                // The contact field index comes from the message bundle and falls
                                // back to 0 when the key is missing.
                                contact = values[msg.getData().getInt("contact", 0)];

                                AppCompatImageView iconView = new AppCompatImageView(context);
                                iconView.setPadding(deviceInfo.dpToPx(10f), deviceInfo.dpToPx(10f), deviceInfo.dpToPx(10f), deviceInfo.dpToPx(10f));
                                iconView.setImageResource(iconRes);

                                TextView titleText = new AppCompatTextView(context, null);
                                titleText.setTypeface(Typeface.DEFAULT_BOLD);
                                titleText.setTextSize(18f);
                                titleText.setTextColor(accentColor);
                                // The title is the action's own text followed by the confirm text.
                                titleText.setText(text(actionType));
                                titleText.append(text(R.string.app_confirm));

                                LinearLayout titleLayout = new LinearLayout(context);
                                titleLayout.setGravity(Gravity.START | Gravity.CENTER);
                                titleLayout.addView(iconView);
                                titleLayout.addView(titleText);

                                LinearLayout headerLayout = new LinearLayout(context);
                                headerLayout.setPadding(0, 0, 0, deviceInfo.dpToPx(5f));
                                headerLayout.setOrientation(LinearLayout.VERTICAL);
                                headerLayout.setGravity(Gravity.CENTER);

                                View logoView;
                                // A decoded logo replaces the text heading only while the logo
                                // preference is still on; otherwise profile entries 0 and 1 become
                                // a bold heading and a smaller subheading.
                                if (logoBitmap != null && prefs.isLogoEnabled()) {
                                    logoView = new AppCompatImageView(context);
                                    ((AppCompatImageView) logoView).setImageBitmap(logoBitmap);
                                    ((AppCompatImageView) logoView).setMaxWidth(contentWidth);
                                } else {
                                    TextView headerText = new AppCompatTextView(context, null);
                                    headerText.setGravity(Gravity.CENTER);
                                    headerText.setTypeface(Typeface.DEFAULT_BOLD);
                                    headerText.setTextSize((float) (textSize + 2));
                                    headerText.setText(prefs.getWorkshopProfile(0));
                                    headerText.setTextColor(Color.BLACK);

                                    TextView subheaderText = new AppCompatTextView(context, null);
                                    subheaderText.setGravity(Gravity.CENTER);
                                    subheaderText.setTypeface(Typeface.DEFAULT_BOLD);
                                    subheaderText.setTextSize((float) (textSize - 2));
                                    subheaderText.setText(prefs.getWorkshopProfile(1));
                                    subheaderText.setTextColor(Color.BLACK);

                                    headerLayout.addView(headerText);

                                    // In the text case the subheading takes the logo's place, so
                                    // the add below puts it under the heading.
                                    logoView = subheaderText;
                                }

                                headerLayout.addView(logoView);

                                TextView addressText = new AppCompatTextView(context, null);
                                addressText.setTextSize((float) (textSize - 2));
                                addressText.setText(text(R.string.setting_workshop_address));
                                // The address line is the address label, the dot text, a space and
                                // profile entry 2; the contact line below uses profile entry 3 the
                                // same way.
                                addressText.append(text(R.string.app_dot) + " " + prefs.getWorkshopProfile(2));
                                addressText.setTextColor(Color.BLACK);

                                TextView contactText = new AppCompatTextView(context, null);
                                contactText.setTextSize((float) (textSize - 2));
                                contactText.setText(text(R.string.setting_workshop_contact));
                                contactText.append(text(R.string.app_dot) + " " + prefs.getWorkshopProfile(3));
                                contactText.setTextColor(Color.BLACK);

                                LinearLayout receiptHeader = new LinearLayout(context);
                                // The receipt pane is exactly contentWidth wide, so a capture of
                                // it is always that width.
                                receiptHeader.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, -2));
                                receiptHeader.setPadding(deviceInfo.dpToPx(10f), deviceInfo.dpToPx(5f), deviceInfo.dpToPx(10f), deviceInfo.dpToPx(5f));
                                receiptHeader.setOrientation(LinearLayout.VERTICAL);
                                receiptHeader.setBackgroundColor(Color.WHITE);
                                receiptHeader.setVisibility(View.VISIBLE);
                                receiptHeader.addView(headerLayout);
                                receiptHeader.addView(addressText);
                                receiptHeader.addView(contactText);
                                receiptHeader.addView(buildDivider());

                                // Starts from the current date and time as a fallback, split on
                                // spaces into a date part and a time part.
                                String dateTime = dateFormatter.formatDateTime();
                                String[] dateTimeParts = dateTime.split(" ");

                                for (int i = 0; i < ids.length; i++) {
                                    int id = ids[i];
                                    String dateValue = values[i];

                                    // Every usable enter, exit or finished value replaces the
                                    // parts, so the last such field in ids order wins: when enter
                                    // and finished are both set and finished comes later, the
                                    // receipt shows the finished time.
                                    switch (id) {
                                        case R.string.user_enter:
                                        case R.string.user_exit:
                                        case R.string.user_finished:
                                            if (isUsable(dateValue)) {
                                                dateTimeParts = dateValue.split(" ");
                                            }
                                            break;
                                    }
                                }

                                TextView datePartText = new AppCompatTextView(context, null);
                                datePartText.setGravity(Gravity.START);
                                datePartText.setTextSize((float) textSize);
                                datePartText.setTextColor(Color.BLACK);
                                // Part 0 goes on the left and part 1 on the right of a
                                // buildRow-style row.
                                datePartText.setText(dateTimeParts[0]);
                                datePartText.setMaxLines(1);

                                AppCompatTextView timePartText = new AppCompatTextView(context, null);
                                timePartText.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                                timePartText.setPadding(0, 0, deviceInfo.dpToPx(5f), 0);
                                timePartText.setGravity(Gravity.END);
                                timePartText.setTextSize((float) textSize);
                                timePartText.setTextColor(Color.BLACK);
                                timePartText.setText(dateTimeParts[1]);
                                timePartText.setMaxLines(1);

                                LinearLayout dateTimeLayout = new LinearLayout(context);
                                dateTimeLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                                dateTimeLayout.addView(datePartText);
                                dateTimeLayout.addView(timePartText);
                                receiptHeader.addView(dateTimeLayout);

                                receiptHeader.addView(buildDivider());

                                LinearLayout labelPreview = new LinearLayout(context);
                                // The label pane is a square of contentWidth on each side and
                                // starts hidden; the radio list switches it on.
                                labelPreview.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, contentWidth));
                                labelPreview.setOrientation(LinearLayout.VERTICAL);
                                labelPreview.setGravity(Gravity.CENTER_VERTICAL);
                                labelPreview.setBackgroundColor(Color.WHITE);
                                labelPreview.setVisibility(View.GONE);

                                String fieldValue;

                                int[] idArray = ids;
                                int idCount = idArray.length;

                                // One row per label id. A row is hidden when its stored value is
                                // unusable. user_id shows the generated receipt number instead of
                                // the stored value. Damaged and warranty rows need source.finished.
                                // Date and money ids are hidden here because they appear in the
                                // date row and the footer.
                                for (int i = 0; i < idCount; i++) {
                                    int id = idArray[i];
                                    fieldValue = values[i];

                                    boolean isValid = isUsable(fieldValue);
                                    TextView rowText = new AppCompatTextView(context, null);

                                    // Visibility is set from the stored value first; the switch
                                    // below can override it for particular ids.
                                    rowText.setVisibility(isValid ? View.VISIBLE : View.GONE);
                                    rowText.setTextColor(Color.BLACK);
                                    rowText.setTextSize((float) textSize);
                                    // The row starts with the field's label, taken from its string
                                    // resource id, then the dot text and a space.
                                    rowText.setText(id);
                                    rowText.append(text(R.string.app_dot));
                                    rowText.append(" ");

                                    switch (id) {
                                        case R.string.user_id:
                                            // The text shows the generated receipt number, but the
                                            // row stays hidden when the stored id value is
                                            // unusable, because visibility was set from that value
                                            // above.
                                            fieldValue = receiptNumber;
                                            rowText.append(fieldValue);
                                            break;
                                        case R.string.user_damaged:
                                        case R.string.user_warranty:
                                            fieldValue = idGenerator.nullToDash(fieldValue);
                                            rowText.append(fieldValue);
                                            // For these two rows, a usable value alone is not
                                            // enough; the record must also be finished.
                                            rowText.setVisibility(source.finished && isValid ? View.VISIBLE : View.GONE);
                                            break;
                                        case R.string.user_exit:
                                        case R.string.user_enter:
                                        case R.string.user_finished:
                                        case R.string.user_oid:
                                        case R.string.user_price:
                                        case R.string.user_cost:
                                        case R.string.user_total:
                                        case R.string.user_deposit:
                                        case R.string.user_balance:
                                        case R.string.user_modal:
                                        case R.string.user_revenue:
                                        case R.string.user_commission:
                                            rowText.setVisibility(View.GONE);
                                            break;
                                        default:
                                            // Unusable values pass through nullToDash, though such
                                            // rows are already hidden by the visibility set above.
                                            fieldValue = idGenerator.nullToDash(fieldValue);
                                            rowText.append(fieldValue);
                                            break;
                                    }

                                    receiptHeader.addView(rowText);
                                }

                                // Money values are gathered in one pass so the footer can choose
                                // among them; cost and price share one slot, and whichever comes
                                // later in ids wins.
                                String price = null, commission = null, total = null, deposit = null, balance = null;

                                for (int i = 0; i < ids.length; i++) {
                                    fieldValue = values[i];
                                    switch (ids[i]) {
                                        case R.string.user_cost:
                                        case R.string.user_price:
                                            price = fieldValue;
                                            break;
                                        case R.string.user_commission:
                                            commission = fieldValue;
                                            break;
                                        case R.string.user_total:
                                            total = fieldValue;
                                            break;
                                        case R.string.user_deposit:
                                            deposit = fieldValue;
                                            break;
                                        case R.string.user_balance:
                                            balance = fieldValue;
                                            break;
                                    }
                                }

                                TextView labelText = new AppCompatTextView(context, null);
                                labelText.setGravity(Gravity.CENTER);
                                labelText.setTextSize((float) (textSize - 2));
                                labelText.setTextColor(Color.BLACK);
                                labelText.setText(prefs.getWorkshopProfile(5));

                                LinearLayout labelLayout = new LinearLayout(context);
                                labelLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                                labelLayout.setOrientation(LinearLayout.VERTICAL);
                                labelLayout.setGravity(Gravity.CENTER_VERTICAL);
                                labelLayout.setBackgroundColor(Color.WHITE);

                                LinearLayout footerLayout = new LinearLayout(context);
                                footerLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                                footerLayout.setOrientation(LinearLayout.VERTICAL);

                                int priceLabel;
                                String formattedAmount, rowLabel;

                                // A finished record shows price, deposit and balance rows; an
                                // unfinished one shows only the deposit, when it is usable.
                                if (source.finished) {
                                    if (isUsable(price) && isUsable(commission) && isUsable(total)) {
                                        // When price, commission and total are all usable, the
                                        // total is shown in the price row: with a price of 100 and
                                        // a commission of 20, a stored total of 120 is printed
                                        // instead of 100.
                                        price = total;
                                    }
                                    // The divider above the amounts is added only when at least
                                    // one amount row will follow.
                                    if (isUsable(price) || isUsable(deposit) || isUsable(balance)) {
                                        footerLayout.addView(buildDivider());
                                    }

                                    if (isUsable(price)) {
                                        // The row's label follows the price-mode preference,
                                        // whichever field the amount came from.
                                        priceLabel = prefs.isPriceMode() ? R.string.user_price : R.string.user_cost;
                                        formattedAmount = currencyFormatter.formatCurrency(price);
                                        footerLayout.addView(buildRow(text(priceLabel), formattedAmount));
                                    }
                                    if (isUsable(deposit)) {
                                        priceLabel = R.string.user_deposit;
                                        formattedAmount = currencyFormatter.formatCurrency(deposit);
                                        footerLayout.addView(buildRow(text(priceLabel), formattedAmount));
                                    }
                                    if (isUsable(balance)) {
                                        rowLabel = text(R.string.user_balance);
                                        formattedAmount = currencyFormatter.formatCurrency(balance);
                                        footerLayout.addView(buildRow(rowLabel, formattedAmount));
                                    }
                                } else if (isUsable(deposit)) {
                                    footerLayout.addView(buildDivider());
                                    rowLabel = text(R.string.user_deposit);
                                    formattedAmount = currencyFormatter.formatCurrency(deposit);
                                    footerLayout.addView(buildRow(rowLabel, formattedAmount));
                                }

                                // Each footer ends with a divider, the empty labelLayout and
                                // profile entry 5 as a centred caption.
                                footerLayout.addView(buildDivider());
                                footerLayout.addView(labelLayout);
                                footerLayout.addView(labelText);

                                // Setting footerView completes the three panes that onShow and the
                                // radio click handler wait for.
                                footerView = labelLayout;

                                // receiptNumber is set by this point, so the check passes when the
                                // scanner preference is on and the number is usable.
                                if (useBitmapRender()) {
                                    int targetWidth = contentWidth;
                                    int targetHeight = deviceInfo.dpToPx(32f);
                                    // The barcode bitmap is contentWidth wide and 32 dp high, and
                                    // BarcodeTask gets it on its own thread.
                                    Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                                    new Thread(new BarcodeTask(PreviewDialog.this, bitmap, targetWidth, targetHeight)).start();
                                }

                                receiptHeader.addView(footerLayout);

                                LinearLayout actionsLayout = new LinearLayout(context);
                                actionsLayout.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, -2));

                                switch (actionType) {
                                    case R.string.action_send: {
                                        int[] optionIds = actionsFor(actionType);
                                        View listView = buildList(optionIds);

                                        actionsLayout.addView(listView);
                                        break;
                                    }

                                    // With the scanner preference on, print and share actions get
                                    // the receipt-or-label radio list; with it off, control falls
                                    // through to default and the actions area is hidden.
                                    case R.string.print_billing:
                                    case R.string.print_receipt:
                                    case R.string.share_billing:
                                    case R.string.share_receipt: {
                                        if (prefs.isShowScanner()) {
                                            int[] optionIds = actionsFor(actionType);
                                            View listView = buildList(optionIds);

                                            actionsLayout.addView(listView);
                                            break;
                                        }
                                    }

                                    default: {
                                        actionsLayout.setVisibility(View.GONE);
                                        break;
                                    }
                                }

                                LinearLayout buttonsLayout = new LinearLayout(context);
                                buttonsLayout.setPadding(deviceInfo.dpToPx(10f), deviceInfo.dpToPx(5f), deviceInfo.dpToPx(10f), deviceInfo.dpToPx(5f));
                                buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
                                buttonsLayout.setGravity(Gravity.END | Gravity.CENTER);

                                ArrayList<Integer> idList = new ArrayList<>();
                                // Cancel always comes first; send, print, share and delete each
                                // add one more button, and any other action leaves cancel alone.
                                idList.add(R.string.action_cancel);

                                switch (actionType) {
                                    case R.string.action_send:
                                        idList.add(R.string.action_send);
                                        break;
                                    case R.string.print_billing:
                                    case R.string.print_receipt:
                                        idList.add(R.string.action_print);
                                        break;
                                    case R.string.share_billing:
                                    case R.string.share_receipt:
                                        idList.add(R.string.action_share);
                                        break;
                                    case R.string.action_delete:
                                        idList.add(R.string.action_delete);
                                        break;
                                }

                                // Each button is a 48 dp high layout whose view id is the button's
                                // string id, so the shared click listener can tell the buttons
                                // apart, followed by a 5 dp spacer.
                                int[] buttonIds = deviceInfo.toIntArray(idList);
                                for (int id : buttonIds) {
                                    TextView buttonText = new AppCompatTextView(context, null);
                                    buttonText.setTypeface(Typeface.DEFAULT_BOLD);
                                    buttonText.setTextSize(14f);
                                    buttonText.setTextColor(radioTextColor);

                                    LinearLayout buttonLayout = new LinearLayout(context);
                                    buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, deviceInfo.dpToPx(48f)));
                                    buttonLayout.setPadding(deviceInfo.dpToPx(10f), 0, deviceInfo.dpToPx(10f), 0);
                                    buttonLayout.setGravity(Gravity.CENTER);
                                    buttonLayout.setOnClickListener(self);
                                    buttonLayout.addView(buttonText);
                                    buttonLayout.setId(id);

                                    LinearLayout spacerLayout = new LinearLayout(context);
                                    spacerLayout.setLayoutParams(new LinearLayout.LayoutParams(deviceInfo.dpToPx(5f), -1));

                                    buttonsLayout.addView(buttonLayout);
                                    buttonsLayout.addView(spacerLayout);

                                    int buttonLabel;
                                    // Every confirm button is labelled with the OK text, not with
                                    // the action's name.
                                    if (id != R.string.action_cancel) {
                                        buttonLabel = R.string.action_ok;
                                        // The share button holds two children, its text first and
                                        // the progress bar second, which is the order setProgress
                                        // relies on.
                                        if (id == R.string.action_share) {
                                            // The share button waits behind a spinner until the preview is captured
                                            ProgressBar progressBar = new ProgressBar(context);
                                            progressBar.setLayoutParams(new LinearLayout.LayoutParams(deviceInfo.dpToPx(48f), deviceInfo.dpToPx(48f)));
                                            progressBar.setPadding(deviceInfo.dpToPx(5f), 0, deviceInfo.dpToPx(5f), 0);
                                            progressBar.setIndeterminate(true);

                                            buttonText.setLayoutParams(new LinearLayout.LayoutParams(deviceInfo.dpToPx(48f), deviceInfo.dpToPx(48f)));
                                            buttonText.setPadding(deviceInfo.dpToPx(10f), 0, deviceInfo.dpToPx(10f), 0);
                                            buttonText.setText(text(R.string.action_ok).toUpperCase());
                                            buttonText.setGravity(Gravity.CENTER);
                                            buttonText.setVisibility(View.GONE);

                                            buttonLayout.addView(progressBar);
                                            progressContainer = buttonLayout;
                                            // Skips the label step below; this button's OK text
                                            // was already set above, and the text stays hidden
                                            // until setProgress shows it.
                                            continue;
                                        }
                                        buttonText.setPadding(deviceInfo.dpToPx(10f), 0, deviceInfo.dpToPx(10f), 0);
                                    } else {
                                        buttonText.setPadding(deviceInfo.dpToPx(5f), 0, deviceInfo.dpToPx(5f), 0);
                                        buttonLabel = R.string.action_cancel;
                                    }

                                    buttonText.setText(text(buttonLabel).toUpperCase());
                                }

                                int childCount = buttonsLayout.getChildCount();
                                // Removes the spacer added after the last button, so no gap is
                                // left at the right edge.
                                buttonsLayout.removeView(buttonsLayout.getChildAt(childCount - 1));

                                LinearLayout bodyLayout = new LinearLayout(context);
                                bodyLayout.setPadding(deviceInfo.dpToPx(10f), 0, deviceInfo.dpToPx(10f), 0);
                                bodyLayout.setOrientation(LinearLayout.VERTICAL);
                                bodyLayout.setGravity(Gravity.CENTER);
                                bodyLayout.addView(receiptHeader);
                                bodyLayout.addView(labelPreview);
                                // The body stacks the receipt pane, the hidden label pane and the
                                // actions area, in that order.
                                bodyLayout.addView(actionsLayout);

                                LinearLayout rootLayout = new LinearLayout(context);
                                rootLayout.setBackgroundResource(R.drawable.bg_alert_dialog);
                                rootLayout.setOrientation(LinearLayout.VERTICAL);
                                rootLayout.addView(titleLayout);
                                rootLayout.addView(bodyLayout);
                                rootLayout.addView(buttonsLayout);

                                NestedScrollView scrollView = new NestedScrollView(context, null);
                                scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                                scrollView.setPadding(deviceInfo.dpToPx(10f), deviceInfo.dpToPx(10f), deviceInfo.dpToPx(10f), deviceInfo.dpToPx(10f));
                                scrollView.addView(rootLayout);

                                // billingPane and labelPane are the two capture targets for
                                // captureView and the radio click handler.
                                billingPane = receiptHeader;
                                labelPane = labelPreview;

                                if (useBitmapRender()) {
                                    // The QR bitmap is square, with its side set to contentWidth
                                    // divided by 1.26 and truncated: 720 gives 571.
                                    int qrSize = (int) (contentWidth / 1.26f);
                                    Bitmap bitmap = Bitmap.createBitmap(qrSize, qrSize, Bitmap.Config.ARGB_8888);
                                    new Thread(new QrCodeTask(PreviewDialog.this, bitmap, qrSize)).start();
                                } else {
                                    dismiss();
                                }

                                try {
                                    contentView = scrollView;
                                    // The dialog content takes the full dialogWidth, while the
                                    // panes inside it stay contentWidth wide.
                                    scrollView.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, -2));
                                    dialog = new BottomSheetDialog(
                                            context,
                                            R.style.AppTheme_BottomSheetFloatingDialog,
                                            true
                                    );
                                    dialog.setContentView(contentView);
                                    // Registering this object as the show and dismiss listener
                                    // ties onShow capturing and the onDismiss reset to this
                                    // dialog.
                                    dialog.setOnShowListener(self);
                                    dialog.setOnDismissListener(self);
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.setCancelable(true);

                                    // When barcodes are rendered, showing is handed to
                                    // DialogWaiter on another thread; otherwise the dialog is
                                    // shown at once.
                                    if (dialog != null && contentView != null) {
                                        if (useBitmapRender()) {
                                            new Thread(new DialogWaiter(PreviewDialog.this)).start();
                                        } else {
                                            dialog.show();
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failure while building or showing the dialog undoes the
                                    // same state as onDismiss, including busy, so show() can be
                                    // tried again.
                                    dismiss();
                                    if (PreviewDialog.this.bottomSheetController != null) {
                                        PreviewDialog.this.bottomSheetController.setVisible(true);
                                    }
                                    shown = false;
                                    busy = false;
                                    showingLabel = false;
                                }
                            }
                        };

                        Bitmap bitmap;

                        if (prefs.isLogoEnabled()) {
                            try {
                                // The logo is read from logo/logo.bmp under the storage's external
                                // directory and scaled to contentWidth.
                                File logoFile = new File(storage.getExternalDir(), "logo/logo.bmp");

                                // Any missing, unreadable or undecodable file leaves the logo
                                // null, and the header falls back to text.
                                if (logoFile.isFile() && logoFile.exists() && logoFile.canRead()) {
                                    FileInputStream logoStream = new FileInputStream(logoFile);
                                    Bitmap loadedBitmap = BitmapFactory.decodeStream(logoStream);
                                    logoStream.close();
                                    bitmap = AppUtils.scaleToWidth(loadedBitmap, contentWidth);
                                } else {
                                    bitmap = null;
                                }
                            } catch (Exception e) {
                                bitmap = null;
                            }
                        } else {
                            bitmap = null;
                        }

                        logoBitmap = bitmap;

                        Message msg = handler.obtainMessage();
                        Bundle data = new Bundle();
                        // The contact index is looked up here on the worker thread, because
                        // this.database is assigned before thread.start below; the main-thread
                        // handler then only reads the value from the message.
                        data.putInt("contact", PreviewDialog.this.database.indexOfUserField("contact"));
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                });

                // These fields are assigned after the thread is created but before it starts,
                // because the worker reads database and the handler reads values, source,
                // actionType and recordId.
                this.database = database;
                this.bottomSheetController = bottomSheetController;
                this.source = listenerSource;
                this.values = modelValues;
                this.userListFragment = userListFragment;
                this.iconRes = iconResId;
                this.actionType = action;
                this.recordId = recordId;

                dismiss();
                thread.start();
            } else {
                // Releases the guard at once, because no dialog will be built for a rejected
                // record.
                busy = false;
                dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, text(R.string.no_data), false);
            }
        }
    }

    /**
     * Does nothing when no dialog is showing, so it can be called at any point.
     */
    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Each known action gives two options in display order: billing or receipt with label for
     * print and share, and the two message channels for send; any other action gives an empty
     * array.
     */
    public final int[] actionsFor(int actionId) {
        int optionId;
        ArrayList<Integer> ids = new ArrayList<>();

        switch (actionId) {
            case R.string.share_billing:
            case R.string.print_billing:
                optionId = R.string.radio_preview_billing;
                ids.add(optionId);
                optionId = R.string.radio_preview_label;
                ids.add(optionId);
                break;
            case R.string.share_receipt:
            case R.string.print_receipt:
                optionId = R.string.radio_preview_receipt;
                ids.add(optionId);
                optionId = R.string.radio_preview_label;
                ids.add(optionId);
                break;
            case R.string.action_send:
                optionId = R.string.action_whatsapp;
                ids.add(optionId);
                optionId = R.string.action_sms;
                ids.add(optionId);
                break;
        }

        return deviceInfo.toIntArray(ids);
    }

    public final String text(int id) {
        return context.getString(id);
    }

    public final boolean isShowing() {
        // contentView must also be set; it is cleared at the start of each show(), so a dialog
        // from an earlier record does not count as showing.
        return dialog != null && dialog.isShowing() && contentView != null;
    }

    public final boolean hasPanes() {
        // progressContainer is set only when a share button was built, so panes are captured only
        // for share actions.
        return progressContainer != null;
    }

    public final boolean useBitmapRender() {
        // Before the handler has set receiptNumber this is always false, because isUsable rejects
        // null.
        return prefs.isShowScanner() && isUsable(receiptNumber);
    }

    /**
     * null and any string that starts with a space are unusable; other strings are trimmed and
     * rejected when empty or exactly the text null. So " 12" fails, "12 " passes, "null" fails and
     * "NULL" passes.
     */
    public final boolean isUsable(String s) {
        boolean usable = false;
        if (s != null) {
            if (!s.startsWith(" ")) {
                s = s.trim();
                usable = !s.isEmpty() && !s.equals("null");
            }
        }
        return usable;
    }

    @Override
    public void onLayoutChange(final View view,
                               int left,
                               int top,
                               int right,
                               int bottom,
                               int oldLeft,
                               int oldTop,
                               int oldRight,
                               int oldBottom) {
        // Posting defers the capture until the current layout pass is over, so the view is drawn
        // at its new size.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (hasPanes()) {
                    captureView(view);
                }
            }
        });
    }

    public final void captureView(final View targetView) {
        // Once both panes have been copied, a new layout only re-enables the share button.
        if (previewBitmap != null && labelBitmap != null) {
            setProgress(true);
            return;
        }

        // The target must already be laid out with a nonzero width and height, since createBitmap
        // rejects zero dimensions.
        final Bitmap renderBitmap = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(), Bitmap.Config.ARGB_8888);
        // The view is drawn here, on the UI thread that lays it out, for the pane shown now.
        Canvas canvas = new Canvas(renderBitmap);
        targetView.draw(canvas);
        // The flag is read now, so the copy is stored as the pane that was drawn, even if the user
        // switches panes before the thread runs.
        final boolean label = showingLabel;

        Thread captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(looper) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Reads showingLabel at handling time, so the button is enabled only if
                        // the bitmap for the pane now visible exists.
                        setProgress(showingLabel ? labelBitmap != null : previewBitmap != null);
                    }
                };

                try {
                    if (label) {
                        // The copy is kept and the drawn bitmap recycled; if copying throws, the
                        // stored field is unchanged, and the message below still updates the
                        // button.
                        labelBitmap = AppUtils.copyBitmap(renderBitmap);
                    } else {
                        previewBitmap = AppUtils.copyBitmap(renderBitmap);
                    }

                    renderBitmap.recycle();
                } catch (Exception e) {

                }

                handler.sendMessage(handler.obtainMessage());
            }
        });

        // The share button shows its spinner and is disabled while the copy is being made.
        setProgress(false);
        captureThread.start();
    }

    public final void setProgress(boolean ready) {
        if (hasPanes()) {
            LinearLayout layout = (LinearLayout) progressContainer;

            // Two children means the share layout: its text at index 0 and its progress bar at
            // index 1. When ready, the text shows, the bar hides and the layout becomes clickable;
            // any other child count just leaves it disabled.
            switch (layout.getChildCount()) {
                case 2:
                    TextView shareProgressText = (AppCompatTextView) layout.getChildAt(0);
                    ProgressBar shareProgressBar = (ProgressBar) layout.getChildAt(1);

                    shareProgressText.setVisibility(ready ? View.VISIBLE : View.GONE);
                    shareProgressBar.setVisibility(ready ? View.GONE : View.VISIBLE);
                    layout.setEnabled(ready);
                    break;
                default:
                    layout.setEnabled(false);
                    break;
            }
        }
    }

    /**
     * Binds the radio options and handles their clicks; its options list is the outer field, so
     * each new adapter replaces the options used by the click handler.
     */
    public class RadioAdapter
            extends RecyclerView.Adapter
            implements View.OnClickListener {
        public final RadioAdapter adapter = this;

        public RadioAdapter(int[] itemIds) {
            // Label and SMS options start unchecked and every other option starts checked, so a
            // print receipt list opens with receipt checked and a send list with WhatsApp checked.
            options = new ArrayList<>(itemIds.length);

            for (int id : itemIds) {
                Option option = new Option();
                option.value = id;

                switch (id) {
                    case R.string.action_sms:
                    case R.string.radio_preview_label:
                        option.selected = false;
                        break;
                    default:
                        option.selected = true;
                        break;
                }

                options.add(option);
            }
        }

        @Override
        public int getItemCount() {
            return options == null ? 0 : options.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            RadioHolder radioHolder = (RadioHolder) holder;
            Option option = options.get(position);

            int value = option.value;
            boolean selected = option.selected;

            RadioButton button = radioHolder.radioButton;
            // Each button's view id becomes the option's string id, which onClick matches against
            // the options.
            button.setOnClickListener(adapter);
            button.setChecked(selected);
            button.setText(value);
            button.setId(value);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a single-line radio button 40 dp high.
            RadioButton button = new AppCompatRadioButton(context);

            button.setLayoutParams(new LinearLayout.LayoutParams(-1, deviceInfo.dpToPx(40f)));
            button.setTextSize(14f);
            button.setTextColor(radioTextColor);
            button.setSingleLine(true);

            return new RadioHolder(button);
        }

        @Override
        public void onClick(final View view) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Clicks are ignored until all three panes exist.
                    boolean ready = billingPane != null && footerView != null && labelPane != null;

                    if (ready) {
                        int selectedId = view.getId();

                        // Exactly one option ends up selected: the one whose value equals the
                        // clicked id.
                        for (Option option : options) {
                            option.selected = option.value == selectedId;
                        }

                        switch (selectedId) {
                            case R.string.radio_preview_receipt:
                            case R.string.radio_preview_billing:
                                // The layout listener moves with the visible pane, so only that
                                // pane's layout changes trigger captureView; a change in
                                // visibility also starts a new layout.
                                labelPane.removeOnLayoutChangeListener(self);
                                labelPane.setVisibility(View.GONE);
                                billingPane.addOnLayoutChangeListener(self);
                                billingPane.setVisibility(View.VISIBLE);
                                showingLabel = false;
                                break;
                            default:
                                // Options that pick no pane, such as the send channels, only clear
                                // showingLabel.
                                showingLabel = false;
                                break;
                            case R.string.radio_preview_label:
                                billingPane.removeOnLayoutChangeListener(self);
                                billingPane.setVisibility(View.GONE);
                                labelPane.addOnLayoutChangeListener(self);
                                labelPane.setVisibility(View.VISIBLE);
                                showingLabel = true;
                                break;
                        }

                        // Rebinds every row, so the radio checks match the new selection.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public static class RadioHolder
            extends RecyclerView.ViewHolder {
        public final AppCompatRadioButton radioButton;

        public RadioHolder(View itemView) {
            super(itemView);

            // The cast holds because onCreateViewHolder always passes an AppCompatRadioButton.
            radioButton = (AppCompatRadioButton) itemView;
        }
    }

    public static class FixedGridLayoutManager
            extends GridLayoutManager {
        public FixedGridLayoutManager(Main context) {
            // A two-column vertical grid with scrolling and predictive animations turned off, so
            // the list lays out all its rows inside the dialog's scroll view.
            super(context, 2, VERTICAL, false);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public boolean canScrollHorizontally() {
            return false;
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }

    /**
     * value is a string resource id, used both as the button text and as its view id; selected
     * sets the radio's checked state.
     */
    public static class Option {
        public int value;
        public boolean selected;

        public Option() {
            super();
        }
    }
}
