package app.workshop;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import app.util.CapitalizeWatcher;
import app.util.CurrencyFormatter;
import app.util.NumericInputWatcher;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

/**
 * Dialog bottom-sheet setting aplikasi dan manipulasi data database.
 */
@SuppressWarnings({"ConstantConditions"})
public class EditDialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Referensi ke dialog ini sendiri. Dipasang sebagai listener klik, show dan dismiss.
     */
    public final EditDialog self;
    /**
     * Objek kelas utama aplikasi, {@link Main Main}.
     */
    public final Main activity;
    /**
     * Objek dari kelas pengatur informasi perangkat, {@link DeviceInfo DeviceInfo}.
     * Ini digunakan untuk mengelola display.
     */
    public final DeviceInfo display;
    /**
     * Objek kelas pengatur "App Settings", {@link AppPrefs AppPrefs}.
     */
    public final AppPrefs settings;
    /**
     * Objek {@link CurrencyFormatter CurrencyFormatter}.
     */
    public final CurrencyFormatter currencyFormatter;
    /**
     * Objek {@link AlertPanel AlertPanel}.
     */
    public final AlertPanel alertPanel;
    /**
     * Warna judul dialog. Warna ini mengikuti tema aplikasi yang dipilih.
     */
    public final int accentColor;
    /**
     * Warna default teks tampilan dialog.
     */
    public final int textColor;
    /**
     * Looper utama dari {@link Main Main}.
     */
    public final Looper looper;
    /**
     * Sesi yang menentukan tindakan setelah dialog ditutup.
     */
    public Runnable session;
    /**
     * Objek {@link SearchBarView SearchBarView}, dikosongkan setiap kali dialog dibuka.
     */
    public SearchBarView searchBar;
    /**
     * Callback yang diberi tahu saat dialog ditampilkan dan ditutup.
     */
    public BottomSheetController callback;
    /**
     * Objek database yang diberikan saat dialog ditampilkan.
     */
    public ShopDatabase database;
    /**
     * Label yang diberikan saat dialog ditampilkan.
     */
    public AppCompatTextView labelView;
    /**
     * Layout baris tombol dialog.
     */
    public LinearLayout buttonBar;
    /**
     * Objek scroll view yang melayani konten dialog.
     */
    public View contentView;
    /**
     * Teks yang menampilkan ukuran font sesuai posisi slider pada dialog
     * pengaturan ukuran font.
     *
     * @see #messageView
     * @see #inputField
     */
    public AppCompatTextView valueView;
    /**
     * Kolom masukan teks dialog.
     *
     * @see #messageView
     * @see #valueView
     */
    public AppCompatEditText inputField;
    /**
     * Objek teks tampilan untuk pesan statik dialog.
     *
     * @see #valueView
     * @see #inputField
     */
    public AppCompatTextView messageView;
    /**
     * Dialog bottom sheet yang ditampilkan.
     *
     * @see #contentView
     */
    public BottomSheetDialog dialog;
    /**
     * Posisi terakhir yang dipilih pada slider ukuran font.
     *
     * @see #fontIndex
     */
    public int fontProgress;
    /**
     * Posisi ukuran font pada saat dialog dibuka.
     *
     * @see #fontProgress
     */
    public int fontIndex;
    /**
     * Menandai bahwa dialog sedang dalam proses ditampilkan.
     */
    public boolean isOpen;
    /**
     * ID resource string dari tiap judul pengaturan.
     */
    public int titleId;
    /**
     * ID index dari bahasa yang dipilih.
     *
     * @see #languageIds
     * @see #languageButtons
     */
    public int languageIndex;
    /**
     * ID-ID resource string dari setiap pilihan bahasa aplikasi.
     *
     * @see #languageIndex
     * @see #languageButtons
     */
    public int[] languageIds;
    /**
     * ID index dari encoding printer yang dipilih.
     *
     * @see #encodingIds
     * @see #encodingButtons
     */
    public int encodingIndex;
    /**
     * ID-ID resource string dari setiap pilihan encoding printer.
     *
     * @see #encodingIndex
     * @see #encodingButtons
     */
    public int[] encodingIds;
    /**
     * Lebar konten dialog, yaitu nilai terkecil dari lebar dan tinggi layar.
     */
    public int dialogWidth;
    /**
     * Label tambahan yang diberikan saat dialog ditampilkan.
     */
    public AppCompatTextView[] extraViews;
    /**
     * Tombol radio untuk tiap pilihan bahasa.
     */
    public AppCompatRadioButton[] languageButtons;
    /**
     * Daftar ukuran font yang dapat dipilih.
     */
    public int[] fontSizes;
    /**
     * Tombol radio untuk tiap pilihan encoding printer.
     */
    public AppCompatRadioButton[] encodingButtons;

    /**
     * Konstruktor kelas ini.
     * <p>Untuk membuat dialog, gunakan fungsi {@link #showDialog showDialog}.
     *
     * @param activity     Instance kelas utama aplikasi.
     * @param settings     Instance kelas pengatur "App Settings".
     * @param currencyFormatter Instance {@link CurrencyFormatter CurrencyFormatter}.
     * @param alertPanel   Instance {@link AlertPanel AlertPanel}.
     * @param colorDefault Warna default teks tampilan dialog.
     * @see Main
     * @see AppPrefs
     */
    public EditDialog(Main activity, AppPrefs settings, CurrencyFormatter currencyFormatter, AlertPanel alertPanel, int colorDefault) {
        // Kept as a field so the same instance can be handed out as click, show and dismiss
        // listener from inner code.
        this.self = this;
        this.activity = activity;
        this.looper = activity.getMainLooper();
        this.settings = settings;
        this.display = settings.deviceInfo;
        this.currencyFormatter = currencyFormatter;
        this.alertPanel = alertPanel;
        this.textColor = colorDefault;
        // The accent colour is fixed when the object is built, so changing the read-theme setting
        // later has no effect on this instance.
        this.accentColor = display.getThemeColor(activity, settings.isReadThemeEnabled() ? R.color.reds : R.color.greens);
        // Runs last because it needs display, which is set a few lines earlier.
        updateWidth();
    }

    public static String stringOf(EditDialog dialog, int id) {
        return dialog.activity.getString(id);
    }

    /**
     * Mengambil data profil lalu menjalankan {@link StringArrayTask} di thread baru.
     * Apabila tidak ada objek database, dialog ditutup.
     */
    public static void applyWorkshopChanges(EditDialog dialog, boolean reset) {
        // Without a database object there is nothing to refresh, so the dialog is closed instead.
        // The profiles are read on the calling thread, and only StringArrayTask runs on the new
        // thread.
        if (dialog.database != null) {
            String[] resultItems = dialog.settings.getAllProfiles();
            new Thread(new StringArrayTask(dialog, reset, resultItems)).start();
        } else {
            dialog.dismissDialog();
        }
    }

    public static String titleOf(EditDialog dialog, int id) {
        // Ids of zero or below give null instead of a resource lookup.
        return id > 0 ? dialog.activity.getString(id).toLowerCase() : null;
    }

    /**
     * Dipanggil setiap kali tombol batal atau ok disentuh.
     */
    @Override
    public void onClick(View v) {
        // Clicks are ignored once the dialog is gone. The view is disabled at once so a second tap
        // cannot post a second ClickDispatcher before the first one runs. It is enabled again 100
        // ms later by ViewEnabler.
        if (isDialogShowing()) {
            // short background feedback on press
            v.setBackgroundResource(R.drawable.bg_item_pressed);
            v.setEnabled(false);
            v.post(new ClickDispatcher(this, v));
            v.postDelayed(new ViewEnabler(this, v), 100);
        }
    }

    /**
     * Tampilkan dialog bottom sheet.
     *
     * @param dialogIcon Ikon icon dialog.
     * @param dialogType Judul dialog dalam bentuk resource ID string.
     *                   Ini juga berfungsi sebagai ID dari baris tombol dialog ini.
     * @param message    Pesan atau teks awal yang ditampilkan pada dialog ini.
     * @param label      Label yang disimpan selama dialog ditampilkan.
     * @param callback   Callback yang diberi tahu saat dialog ditampilkan dan ditutup.
     * @param database   Objek database utama.
     * @param textViews  Label tambahan yang disimpan selama dialog ditampilkan.
     */
    public void showDialog(int dialogIcon, int dialogType, String message, AppCompatTextView label, final BottomSheetController callback, ShopDatabase database, AppCompatTextView[] textViews) {
        // isOpen covers the time between this call and the dialog actually showing, so a repeated
        // call during setup returns here and does not build a second dialog.
        if (activity.isFinishing() || isDialogShowing() || isOpen) {
            return;
        }

        /* clear object cache */
        this.session = null;
        // Every reference from the previous dialog is dropped before new ones are assigned, so no
        // view, button array or database object from an earlier dialog can reach this one.
        this.searchBar = null;
        this.callback = null;
        this.database = null;
        this.extraViews = null;
        this.buttonBar = null;
        this.dialog = null;
        this.labelView = null;
        this.valueView = null;
        this.messageView = null;
        this.inputField = null;
        this.languageButtons = null;
        this.encodingButtons = null;
        this.languageIds = null;
        this.encodingIds = null;
        this.fontSizes = null;
        this.contentView = null;

        // Set before any view is built. The catch block and onDismiss are the only places that
        // clear it again.
        isOpen = true;
        titleId = dialogType;
        labelView = label;
        this.callback = callback;
        this.database = database;
        extraViews = textViews;

        /* content */
        inputField = (AppCompatEditText) View.inflate(activity, R.layout.edit_text, null);
        // Keeps the keyboard from switching to a full-screen extract editor, for example in
        // landscape.
        inputField.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // This is the default input type. The visible-password variation together with
        // NO_SUGGESTIONS turns off suggestions. Some cases below replace it.
        inputField.setInputType(
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        /* body */
        messageView = new AppCompatTextView(activity, null);
        messageView.setTextSize(16);
        messageView.setTextColor(textColor);

        valueView = new AppCompatTextView(activity, null);
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextSize(16);
        valueView.setTextColor(textColor);

        /* footer */
        buttonBar = new LinearLayout(activity);
        buttonBar.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // The button bar carries the dialog type as its id, so the click handling of a row can
        // tell which dialog it belongs to.
        buttonBar.setId(dialogType);

        /* header */
        AppCompatImageView icon = new AppCompatImageView(activity);
        icon.setPadding(display.dpToPx(5), display.dpToPx(5), display.dpToPx(5), display.dpToPx(5));
        icon.setImageResource(dialogIcon);

        TextView typeText = new AppCompatTextView(activity, null);
        // The content description is set before the confirm suffix is appended, so it holds only
        // the plain title.
        typeText.setContentDescription(getString(dialogType));
        typeText.setPadding(display.dpToPx(5), 0, 0, 0);
        typeText.setTypeface(Typeface.DEFAULT_BOLD);
        typeText.setTextSize(18);
        typeText.setTextColor(accentColor);
        typeText.setText(dialogType);

        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        header.addView(icon);
        header.addView(typeText);

        /* option button */
        TextView cancelText = createStyledText();
        TextView okText = createStyledText();
        // Only the error and exit dialogs clear this. They then cannot be closed by back or by a
        // touch outside, only by their single button.
        boolean touchable = true;
        // Row id 0 is cancel and 1 is ok. This id is what the click handler receives.
        LinearLayout cancelLayout = createOptionRow(0);
        LinearLayout okLayout = createOptionRow(1);
        LinearLayout paddingView = new LinearLayout(activity);
        // This 5 dp spacer is added only between cancel and ok, never next to a lone ok button.
        paddingView.setLayoutParams(new LinearLayout.LayoutParams(display.dpToPx(5), ViewGroup.LayoutParams.MATCH_PARENT));

        SeekBar seekBar = new AppCompatSeekBar(activity);
        seekBar.setPadding(display.dpToPx(10), display.dpToPx(10), display.dpToPx(10), display.dpToPx(10));

        LinearLayout bodyView = new LinearLayout(activity);
        bodyView.setPadding(display.dpToPx(10), display.dpToPx(10), display.dpToPx(10), display.dpToPx(10));
        bodyView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout dialogView = new LinearLayout(activity);
        dialogView.setOrientation(LinearLayout.VERTICAL);
        dialogView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogView.setPadding(display.dpToPx(10), display.dpToPx(10), display.dpToPx(10), display.dpToPx(10));
        dialogView.setBackgroundResource(R.drawable.bg_alert_dialog);
        dialogView.addView(header);     // add header
        dialogView.addView(bodyView);   // add content
        dialogView.addView(buttonBar);  // add footer

        /*
         * Ini merupakan komponen setup untuk tiap dialog,
         * dipilih berdasarkan ID judul dialog.
         */
        switch (dialogType) {

            // These four cases fall through on purpose. They append the confirm text to the title,
            // then share the message, cancel and ok layout with the two cases below, which get no
            // suffix.
            case R.string.action_delete:
            case R.string.action_restore:
            case R.string.action_share:
            case R.string.action_upgrade:
                typeText.append(getString(R.string.app_confirm));
            case R.string.action_update:
            case R.string.setting_workshop_group:
                messageView.setText(message);
                bodyView.addView(messageView);

                cancelText.setText(getUpperString(R.string.action_cancel));
                cancelLayout.addView(cancelText);

                okText.setText(getUpperString(R.string.action_ok));
                okLayout.addView(okText);

                buttonBar.addView(cancelLayout);
                buttonBar.addView(paddingView);
                buttonBar.addView(okLayout);
                break;

            // The error dialog offers only an exit button and is not cancelable.
            case R.string.action_error:
                messageView.setText(message);
                bodyView.addView(messageView);
                okText.setText(getUpperString(R.string.action_exit));
                okLayout.addView(okText);

                buttonBar.addView(okLayout);
                touchable = false;
                break;

            case R.string.action_exit:
                messageView.setText(message);
                bodyView.addView(messageView);
                okText.setText(getUpperString(R.string.action_ok));
                okLayout.addView(okText);

                buttonBar.addView(okLayout);
                touchable = false;
                break;

            // These info dialogs have a single ok button but stay cancelable.
            case R.string.setting_database_version:
            case R.string.setting_printer_logo:
            case R.string.setting_printer_address:
                messageView.setText(message);
                bodyView.addView(messageView);
                okText.setText(getUpperString(R.string.action_ok));
                okLayout.addView(okText);
                buttonBar.addView(okLayout);
                break;

            case R.string.setting_app_currency:
            case R.string.setting_workshop_address:
            case R.string.setting_workshop_note:
                bodyView.addView(inputField);
                cancelText.setText(getUpperString(R.string.action_cancel));
                cancelLayout.addView(cancelText);

                okText.setText(getUpperString(R.string.action_ok));
                okLayout.addView(okText);

                buttonBar.addView(cancelLayout);
                buttonBar.addView(paddingView);
                buttonBar.addView(okLayout);

                // Same as the default type with MULTI_LINE added, so these fields accept several
                // lines.
                inputField.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                inputField.addTextChangedListener(new NumericInputWatcher(inputField, okLayout, false, false, false));
                inputField.addTextChangedListener(new CapitalizeWatcher(inputField));

                // The text is set after the watchers are attached, so they also process the
                // initial text.
                inputField.setText(message);
                inputField.setFocusable(true);
                inputField.requestFocus();
                break;

            case R.string.setting_app_font:
                messageView.setText(message);

                // fontIndex must be a valid position in fontSizes, or the lookup below throws.
                fontIndex = settings.getFontIndex();
                fontSizes = settings.buildFontSizes();
                valueView.setText(display.nullIfBlank(String.valueOf(fontSizes[fontIndex])));
                // The listener is registered before setProgress, so positioning the slider also
                // updates valueView and fontProgress. This only happens when the progress actually
                // changes; with fontIndex 0 the progress stays 0 and the callback does not run.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        valueView.setText(display.nullIfBlank(String.valueOf(fontSizes[progress])));
                        fontProgress = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // The slider range matches the array positions. With 5 sizes, max is 4 and
                // progress runs from 0 to 4, so fontSizes[progress] stays in bounds. setMax runs
                // first so the progress set next is not clamped to an older maximum.
                seekBar.setMax(fontSizes.length - 1);
                seekBar.setProgress(fontIndex);
                bodyView.addView(messageView);

                bodyView.addView(seekBar);
                bodyView.addView(valueView);

                cancelText.setText(getUpperString(R.string.action_cancel));
                cancelLayout.addView(cancelText);

                okText.setText(getUpperString(R.string.action_ok));
                okLayout.addView(okText);

                buttonBar.addView(cancelLayout);
                buttonBar.addView(paddingView);
                buttonBar.addView(okLayout);
                break;

            case R.string.setting_app_language:
                /*
                 * handle button yang di pilih
                 */
                View.OnClickListener languageListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        // The row id equals its position in languageIds, so it serves directly as
                        // the chosen index. The radio buttons are not clickable, so only the row
                        // receives the tap.
                        languageIndex = clickedView.getId();
                        clickedView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The button array is nulled when another dialog is opened, so a
                                // post still pending from the old one stops here.
                                if (languageButtons == null) {
                                    return;
                                }
                                // Checks only the tapped position and clears the rest, which keeps
                                // exactly one button checked.
                                for (RadioButton button : languageButtons) {
                                    button.setChecked(button.getId() == languageIndex);
                                }
                            }
                        });
                    }
                };
                languageIndex = settings.getLanguageIndex();
                // The option list is created once and stored on settings, and later dialogs reuse
                // that same array.
                if (settings.languageLabelIds == null) {
                    settings.languageLabelIds = new int[]{R.string.setting_app_language_default,
                            R.string.setting_app_language_english,
                            R.string.setting_app_language_indonesia};
                }
                languageIds = settings.languageLabelIds;
                languageButtons = new AppCompatRadioButton[languageIds.length];
                /*
                 * buat item dan setup komponen item dialog untuk opsi bahasa aplikasi
                 */
                int index = 0;
                for (int id : languageIds) {
                    // buat link button untuk tiap item
                    AppCompatRadioButton button = new AppCompatRadioButton(activity);
                    // If the stored index matches no position, no button starts checked.
                    if (index == languageIndex)
                        button.setChecked(true);
                    button.setClickable(false);
                    // Button, row and array slot all share the same index, and the post-click loop
                    // compares against it.
                    button.setId(index);
                    // setup item text label
                    TextView text = new AppCompatTextView(activity, null);
                    text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    text.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                    text.setTextSize(16);
                    text.setTextColor(textColor);
                    text.setText(id);
                    // push button and item text to container, "item"
                    LinearLayout item = new LinearLayout(activity);
                    item.setOnClickListener(languageListener);
                    item.setGravity(Gravity.CENTER_VERTICAL);
                    item.setId(index);
                    item.addView(button);
                    item.addView(text);
                    // push padding and item to container, "bodyView"
                    LinearLayout padding = new LinearLayout(activity);
                    padding.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, display.dpToPx(5)));
                    bodyView.addView(item);
                    bodyView.addView(padding);
                    languageButtons[index] = button;
                    index++;
                }
                // sembunyikan padding terakhir
                bodyView.getChildAt(bodyView.getChildCount() - 1).setVisibility(View.GONE);

                cancelText.setText(getUpperString(R.string.action_cancel));
                cancelLayout.addView(cancelText);

                okText.setText(getUpperString(R.string.action_ok));
                okLayout.addView(okText);

                buttonBar.addView(cancelLayout);
                buttonBar.addView(paddingView);
                buttonBar.addView(okLayout);
                break;

            case R.string.setting_printer_encoding:
                /*
                 * handle button yang di pilih
                 */
                View.OnClickListener encodingListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        // Same scheme as the language list: the row id is the position in
                        // encodingIds.
                        encodingIndex = clickedView.getId();
                        clickedView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Returns if the button array was cleared by a later showDialog.
                                if (encodingButtons == null) {
                                    return;
                                }
                                for (RadioButton button : encodingButtons) {
                                    button.setChecked(button.getId() == encodingIndex);
                                }
                            }
                        });
                    }
                };
                encodingIndex = settings.getEncodingIndex();
                // Created once and cached on settings, like the language list.
                if (settings.encodingOptions == null) {
                    settings.encodingOptions = new int[]{R.string.setting_printer_encoding_default,
                            R.string.setting_printer_encoding_IBM437,
                            R.string.setting_printer_encoding_Windows_1252,
                            R.string.setting_printer_encoding_ISO8859_15};
                }
                encodingIds = settings.encodingOptions;
                encodingButtons = new AppCompatRadioButton[encodingIds.length];
                /*
                 * buat item dan setup komponen item dialog untuk opsi encoding printer
                 */
                int position = 0;
                for (int id : encodingIds) {
                    // buat link button untuk tiap item
                    AppCompatRadioButton button = new AppCompatRadioButton(activity);
                    // If the stored index matches no position, no button starts checked.
                    if (position == encodingIndex)
                        button.setChecked(true);
                    button.setClickable(false);
                    button.setId(position);
                    // setup item text label
                    TextView text = new AppCompatTextView(activity, null);
                    text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    text.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                    text.setTextSize(16);
                    text.setTextColor(textColor);
                    text.setText(id);
                    // push button and item text to container, "item"
                    LinearLayout item = new LinearLayout(activity);
                    item.setOnClickListener(encodingListener);
                    item.setGravity(Gravity.CENTER_VERTICAL);
                    item.setId(position);
                    item.addView(button);
                    item.addView(text);
                    // push padding and item to container, "bodyView"
                    LinearLayout padding = new LinearLayout(activity);
                    padding.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, display.dpToPx(5)));
                    bodyView.addView(item);
                    bodyView.addView(padding);
                    encodingButtons[position] = button;
                    position++;
                }
                // sembunyikan padding terakhir
                bodyView.getChildAt(bodyView.getChildCount() - 1).setVisibility(View.GONE);

                cancelText.setText(getUpperString(R.string.action_cancel));
                cancelLayout.addView(cancelText);

                okText.setText(getUpperString(R.string.action_ok));
                okLayout.addView(okText);

                buttonBar.addView(cancelLayout);
                buttonBar.addView(paddingView);
                buttonBar.addView(okLayout);
                break;

            case R.string.setting_database_start_uid:
                bodyView.addView(inputField);
                cancelText.setText(getUpperString(R.string.action_cancel));
                cancelLayout.addView(cancelText);

                okText.setText(getUpperString(R.string.action_ok));
                okLayout.addView(okText);

                buttonBar.addView(cancelLayout);
                buttonBar.addView(paddingView);
                buttonBar.addView(okLayout);

                // The phone keypad is used for the numeric start id.
                inputField.setInputType(InputType.TYPE_CLASS_PHONE);
                inputField.addTextChangedListener(new NumericInputWatcher(inputField, okLayout, true, false, true));

                inputField.setText(message);
                inputField.setFocusable(true);
                inputField.requestFocus();
                break;

            case R.string.setting_workshop_company:
            case R.string.setting_workshop_name:
                bodyView.addView(inputField);
                cancelText.setText(getUpperString(R.string.action_cancel));
                cancelLayout.addView(cancelText);

                okText.setText(getUpperString(R.string.action_ok));
                okLayout.addView(okText);

                buttonBar.addView(cancelLayout);
                buttonBar.addView(paddingView);
                buttonBar.addView(okLayout);

                inputField.addTextChangedListener(new NumericInputWatcher(inputField, okLayout, false, false, false));
                inputField.addTextChangedListener(new CapitalizeWatcher(inputField));

                inputField.setText(message);
                inputField.setFocusable(true);
                inputField.requestFocus();
                break;

            case R.string.setting_workshop_contact:
                bodyView.addView(inputField);
                cancelText.setText(getUpperString(R.string.action_cancel));
                cancelLayout.addView(cancelText);

                okText.setText(getUpperString(R.string.action_ok));
                okLayout.addView(okText);

                buttonBar.addView(cancelLayout);
                buttonBar.addView(paddingView);
                buttonBar.addView(okLayout);

                inputField.setInputType(InputType.TYPE_CLASS_PHONE);
                inputField.addTextChangedListener(new NumericInputWatcher(inputField, okLayout, true, false, false));

                inputField.setText(message);
                inputField.setFocusable(true);
                inputField.requestFocus();
                break;

            case R.string.setting_workshop_country_code:
                bodyView.addView(inputField);
                cancelText.setText(getUpperString(R.string.action_cancel));
                cancelLayout.addView(cancelText);

                okText.setText(getUpperString(R.string.action_ok));
                okLayout.addView(okText);

                buttonBar.addView(cancelLayout);
                buttonBar.addView(paddingView);
                buttonBar.addView(okLayout);

                inputField.setInputType(InputType.TYPE_CLASS_PHONE);
                inputField.addTextChangedListener(new NumericInputWatcher(inputField, okLayout, true, true, false));

                inputField.setText(message);
                inputField.setFocusable(true);
                inputField.requestFocus();
                break;

            // Unknown types get only the header, with no body content and no buttons, and the
            // dialog stays cancelable.
            default:
                break;
        }
        /*
         * buat dialog dan tampilkan
         */
        inputField.setTypeface(Typeface.DEFAULT);
        NestedScrollView scrollView = new NestedScrollView(activity, null);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.setPadding(display.dpToPx(10), display.dpToPx(10), display.dpToPx(10), display.dpToPx(10));
        scrollView.addView(dialogView);
        try {
            // The content width is the shorter screen side, for example 1080 on a 1080x2340
            // screen.
            this.contentView = scrollView;
            contentView.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Show dialog
            this.dialog = new BottomSheetDialog(activity, hasText(String.valueOf(inputField.getText()))
                    ? R.style.AppTheme_BottomSheetDialog : R.style.AppTheme_BottomSheetFloatingDialog, true);

            /* setup dialog untuk tampilan bottom sheet */
            dialog.setContentView(contentView);
            dialog.setOnShowListener(self);
            dialog.setOnDismissListener(self);
            // One flag controls both an outside touch and back.
            dialog.setCanceledOnTouchOutside(touchable);
            dialog.setCancelable(touchable);
            dialog.show();

        } catch (Exception exception) {
            /*
             * Hancurkan dialog.
             */
            dismissDialog();

            /*
             * freeing the dialog session
             */
            onClosed();
            isOpen = false;
        }
    }

    // Shared style for the cancel and ok labels.
    public final AppCompatTextView createStyledText() {
        AppCompatTextView text = new AppCompatTextView(activity, null);
        text.setPadding(display.dpToPx(10), 0, display.dpToPx(10), 0);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextSize(14);
        text.setTextColor(textColor);
        return text;
    }

    // The row is 48 dp high to give a full-size touch target. Its id, 0 or 1, tells onClick which
    // button was pressed.
    public final LinearLayout createOptionRow(int index) {
        LinearLayout row = new LinearLayout(activity);
        row.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                display.dpToPx(48)));
        row.setPadding(display.dpToPx(10), 0, display.dpToPx(10), 0);
        row.setGravity(Gravity.CENTER);
        row.setOnClickListener(self);
        row.setId(index);
        return row;
    }

    /**
     * Dipanggil setelah dialog ditutup. Tanpa sesi, callback ditampilkan kembali;
     * dengan sesi, tindak lanjutnya dijalankan setelah jeda singkat.
     *
     * @see BottomSheetController
     */
    public final void onClosed() {
        // With no session the caller's view is simply shown again. With a session,
        // the session runs on the main looper 100 ms later, and the callback is not made
        // visible here.
        if (session == null) {
            if (callback != null) {
                callback.setVisible(true);
            }
        } else {
            new Handler(looper).postDelayed(session, 100);
        }
    }

    /**
     * Fungsi ini secara dinamik dipanggil setiap kali dialog ditutup.
     *
     * @param dialog Antarmuka callback objek yang diberikan ke {@link DialogInterface#setOnDismissListener}.
     * @see #dismissDialog()
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing isOpen here is what allows the next showDialog call.
        onClosed();
        isOpen = false;
    }

    @Override
    public void onShow(DialogInterface event) {
        // This hides the caller's view while the sheet is up; onClosed shows it again.
        if (callback != null) {
            callback.setVisible(false);
        }

    }

    public final String getUpperString(int id) {
        // Ids of zero or below give null.
        return id > 0 ? activity.getString(id).toUpperCase() : null;
    }

    public final String getString(int id) {
        return activity.getString(id);
    }

    /**
     * Hancurkan dialog, apabila ditampilkan.
     *
     * @see BottomSheetDialog
     * @see #isDialogShowing()
     */
    public void dismissDialog() {
        // A dialog that is not showing is left alone. A real dismiss leads to onDismiss, which
        // resets isOpen.
        if (isDialogShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Periksa apakah dialog ini ditampilkan.
     *
     * @return {@code true} apabila dialog ini masih ditampilkan, selain itu {@code false}.
     */
    public final boolean isDialogShowing() {
        // contentView is checked as well, because updateWidth writes to its layout params whenever
        // this returns true.
        return dialog != null && dialog.isShowing() && contentView != null;
    }

    public final boolean hasText(String text) {
        // Returns false for null, a leading space, blank text, or the literal "null", which is
        // what String.valueOf gives for a null value. For example " a" and "null" give false,
        // while "abc" gives true.
        return text != null
                && !text.startsWith(" ")
                && !text.trim().isEmpty()
                && !text.trim().equals("null");
    }

    public void updateWidth() {
        // lebar dialog mengikuti sisi layar yang terpendek
        dialogWidth = Math.min(display.getScreenWidth(), display.getScreenHeight());
        if (isDialogShowing()) {
            // Changes the width of a sheet that is already showing in place.
            contentView.getLayoutParams().width = dialogWidth;
        }
    }
}
