/*
 * Displays user records in a staggered grid that switches between one and two columns with
 * orientation, and starts the background loads that fill it. loadUsers and reloadUsers start
 * UserLoadTask and ReloadTask threads; their handlers copy the results into userListModel and
 * toggle between recyclerView and emptyText. collectIds then stores the current ids in pendingIds
 * through IdCollectTask. The adapter binds a record directly when its values pass the column
 * checks, and otherwise hands it to LoadPermissionsTask. Binding also sets status flags on each
 * record, which bindStatusIcon and updateOptionButtons later read.
 */
package app.report.calendar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import app.workshop.AlertPanel;
import app.workshop.AppPrefs;
import app.workshop.BottomSheetController;
import app.workshop.IdGenerator;
import app.workshop.ProgressController;
import app.workshop.SearchBarView;
import app.workshop.ShopDatabase;
import app.model.ListenerSource;
import app.util.CurrencyFormatter;
import app.util.DateFormatter;
import app.viewmodel.FormViewModel;
import app.viewmodel.ListViewModel;
import app.viewmodel.ToolbarViewModel;
import app.core.session.AdminSession;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Shows user records in a RecyclerView, with a centred message when there is nothing to show.
 * Records are read on background threads, and the results are applied on mainLooper through
 * Handler subclasses. Item clicks are ignored while busy is true.
 */
public class UserListFragment extends androidx.fragment.app.Fragment {
    /**
     * Same object as this; passed to setFragments, bindListener and setHome in onCreate.
     */
    public final UserListFragment self;
    /**
     * Set once in the constructor. The sizes and textColor come from its arguments and the other
     * colours from the theme. horizontalPadding is 2.5dp in pixels, and the two backgrounds are
     * drawable ids swapped on press.
     */
    public final int textSize, columnWidth, textColor, disabledColor, highlightColor, hintColor,
          expiredColor, cancelColor, exitColor, finishColor, progressColor, invalidColor,
          horizontalPadding, unpressedBackground, pressedBackground;
    /**
     * Parallel arrays: position i in columnLabels, columnIds and a record's values refers to the
     * same column. A record is bound directly only when its values length equals both array
     * lengths.
     */
    public final int[] columnLabels, columnIds;
    public final Main activity;
    /**
     * Looper of the activity, given to every Handler the load tasks create, so their results are
     * applied on the main thread.
     */
    public final Looper mainLooper;
    public final AppPrefs settings;
    public final DateFormatter dateFormatter;
    public final ProgressController progressHelper;
    public final AlertPanel alertPanel;
    public final IdGenerator idGenerator;
    public final CurrencyFormatter moneyFormatter;
    public final OptionsFragment optionsFragment;
    public final BottomSheetController bottomSheetController;
    public final SearchBarView searchBar;
    public final ShopDatabase dataSource;
    public final ToolbarViewModel filterState;
    public final ListViewModel userListModel;
    public final FormViewModel recordCountModel;
    public final SpacingDecoration itemDecoration;
    public final UserLayoutManager layoutManager;
    public final UserAdapter adapter;
    public final LinearLayout container;
    public final RecyclerView recyclerView;
    public final AppCompatTextView emptyText;
    /**
     * Ids backing the current list. onCreateView loads them when the array is non-empty.
     * IdCollectHandler and ReloadHandler replace them, and UserLoadHandler does so only when they
     * were empty.
     */
    public int [] pendingIds;
    /**
     * True from construction until a load handler finishes, and again while reloadUsers runs; item
     * taps are ignored while it is set.
     */
    public boolean busy;

    @Override
    public Context getContext () {
        // Returns the activity given to the constructor, whether or not the fragment is attached.
        return activity;
    }

    @Override
    public void onAttach (Context context) {
        // Index 0 skips the languages array and uses AdminSession.getDefaultLanguage() instead.
        int languageIndex = settings.getLanguageIndex();
        super.onAttach(AdminSession.wrapContext(context, languageIndex > 0 ? settings.getLanguageOptions()[languageIndex] :
                AdminSession.getDefaultLanguage()));
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate (@Nullable Bundle savedInstanceState) {
        // Registers this fragment with the activity and links optionsFragment and searchBar to it
        // before the base onCreate runs.
        activity.setFragments(self, null, null, null, null, null, null);
        optionsFragment.bindListener(self, false);
        searchBar.setHome(self);
        setHasOptionsMenu(false);
        // The saved state is not passed on, so the base class restores nothing from it.
        super.onCreate(null);
    }

    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // -1 is MATCH_PARENT for width and height, so the centred message fills the container.
        emptyText.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        emptyText.setGravity(Gravity.CENTER);

        emptyText.setTextSize(16.0f);
        emptyText.setTextColor(textColor);
        emptyText.setText(getEmptyMessage());
        emptyText.setVisibility(View.VISIBLE);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemViewCacheSize(1);
        // The list starts hidden; a load handler shows it once records exist.
        recyclerView.setVisibility(View.GONE);

        this.container.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.addView(emptyText);
        this.container.addView(recyclerView);

        // No ids means no background task, so this branch does what UserLoadHandler would: mark
        // ready, clear busy and post the license check.
        if (pendingIds.length == 0) {
            activity.setSplashVisible(true);
            busy = false;

            if (isShowingAll() && !filterState.isValidQuery()) {
                optionsFragment.updateVisibility();
            }

            this.container.post(new LicenseCheckTask(this));
        }
        else {
            // On the first view these are the ids given to the constructor; on a rebuilt view they
            // are whatever a handler last stored.
            loadUsers(pendingIds);
        }

        return this.container;
    }

    @Override
    public void onDestroyView() {
        // container, emptyText and recyclerView are final and reused every time onCreateView builds the view.
        // Removing the children here lets onCreateView add them again, since a view that still has a parent
        // cannot be added.
        container.removeAllViews();
        // As the view goes away, the options content is hidden if the all filter is off or a
        // screen is active.
        refreshOptionsFragment();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //----------------------------------------------------------------------------------------------
    public void updateLayout () {
        // Portrait gives one span with no spacing. Otherwise there are two spans, each item is
        // inset by horizontalPadding on both sides, and the container is padded by the negative of
        // it. With a 5px inset, the outer item edges line up with the container.
        boolean singleColumn = activity.isPortrait();
        int offset = singleColumn ? 0 : -horizontalPadding;

        layoutManager.setSpanCount(singleColumn ? 1 : 2);
        // The decoration is removed before it may be added again, so repeated calls never stack
        // two copies.
        recyclerView.removeItemDecoration(itemDecoration);

        if (!singleColumn) {
            recyclerView.addItemDecoration(itemDecoration);
        }

        container.setPadding(offset, 0, offset, 0);
    }

    /**
     * busy is set before the thread starts, so no click lands between the start and
     * ReloadHandler clearing it. With animate, optionsFragment is refreshed before the load rather than
     * after.
     */
    public void reloadUsers (int[] userIds, boolean animate) {
        // The thread fills this list, and ReloadHandler copies it into the model and then clears
        // it.
        ArrayList <ListenerSource> items = new ArrayList<>(userIds.length);
        Thread task = new Thread(new ReloadTask(this, userIds, items, animate));

        if (animate) {
            refreshOptionsFragment();
        }

        busy = true;
        task.start();
    }

    /**
     * Does not touch busy. On the first load it is still true from the constructor, and
     * UserLoadHandler clears it.
     */
    public void loadUsers (int[] userIds) {
        ArrayList <ListenerSource> items = new ArrayList<>(userIds.length);
        Thread task = new Thread(new UserLoadTask(this, items, userIds));

        // UserLoadHandler shows emptyText without setting its text, so the message is updated here
        // before the load.
        emptyText.setText(getEmptyMessage());
        task.start();
    }

    //----------------------------------------------------------------------------------------------
    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The fragment this holder belongs to, reachable by tasks that receive the holder.
         */
        public final UserListFragment owner = UserListFragment.this;
        public final LinearLayout contentLayout;
        public final AppCompatImageView statusIcon;
        public ListenerSource item;
        public LinearLayout [] columnViews;
        /**
         * Set by the first accepted tap, so further taps on this holder are dropped until it is
         * reset.
         */
        public boolean clickLocked;
        
        public UserViewHolder (@NonNull View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.user_layout);
            contentLayout.setBackgroundResource(unpressedBackground);
            contentLayout.setOnClickListener(this);
            statusIcon = itemView.findViewById(R.id.user_status);
            // Content and status icon stay hidden until bindItem fills and shows them.
            setContentVisible(false);
        }
        
        @Override
        public void onClick (View view) {
            // A tap is accepted only when no load is running and this holder is not locked.
            if (!busy && !clickLocked) {
                clickLocked = true;

                // The pressed look and disabled state apply at once. The options open on the next
                // pass of the view's queue, and ResetButtonTask runs 100 ms later.
                view.setBackgroundResource(pressedBackground);
                view.setEnabled(false);
                view.post(new ShowUserOptionsTask(this));
                view.postDelayed(new ResetButtonTask(this, view), 100L);
            }
        }

        public final void setContentVisible (boolean visible) {
            contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            statusIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Raw Adapter type, so onBindViewHolder casts each holder back to UserViewHolder, which is
     * what onCreateViewHolder returns.
     */
    public class UserAdapter extends RecyclerView.Adapter {
        // Owning fragment, used by the background tasks started from this adapter
        public final UserListFragment owner = UserListFragment.this;

        @Override
        public int getItemCount () {
            ArrayList <ListenerSource> items = userListModel.getItems();
            // A null model list counts as empty.
            return items != null ? items.size() : 0;
        }

        // View managing
        @NonNull @Override
        public RecyclerView.ViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView attaches item views itself.
            View view = inflater.inflate(R.layout.main_user, parent, false);

            return new UserViewHolder(view);
        }

        @Override
        public void onBindViewHolder (@NonNull RecyclerView.ViewHolder holder, int position) {
            UserViewHolder user = (UserViewHolder) holder;

            // Positions past the current model size are skipped, leaving the holder as it was.
            if (position < getItemCount()) {
                ListenerSource item = userListModel.getItems().get(position);

            // Records with null values, a value count that differs from columnLabels or columnIds,
            // or invalid entries at recordCountModel.uidIndex or enterIndex are loaded on a thread instead of
            // bound directly. This covers every record past the first 10 of a load, whose values
            // are null.
            if (!isValidText(item.values, columnLabels.length, columnIds.length)) {
                Thread task = new Thread(new LoadPermissionsTask(this, user, item));
                task.start();
            }
            else {
                bindItem(user, item);
            }
            }
        }

        // Methods
        public final void refreshPool () {
            // Remove shared view pool of viewholders
            recyclerView.getRecycledViewPool().clear();
            // After the pool is cleared, the list jumps to the top and rebinds every item, since
            // the whole data set may have changed.
            recyclerView.scrollToPosition(0);
            notifyDataSetChanged();
        }

        /**
         * Takes a snapshot so the thread never iterates the live model list, and sizes the array
         * to it so every id fits. With records 7, 4 and 9, the handler stores [7, 4, 9] as
         * pendingIds.
         */
        public final void collectIds () {
            ArrayList<ListenerSource> userItems = new ArrayList<>(userListModel.getItems());
            int limit = userItems.size();
            int[] ids = new int[limit];
            Thread task = new Thread(new IdCollectTask(this, ids, userItems, limit));
            task.start();
        }

        private void addItem (int id, String[] values) {
            // Ids of zero or below are ignored. A new record is marked verified and inserted at
            // the top of the live model list. The counts, pendingIds and views are then refreshed,
            // which also scrolls back to the first item.
            if (id > 0) {
                ArrayList<ListenerSource> items = userListModel.getItems();
                ListenerSource item = new ListenerSource(id);
                item.verified = true;
                item.values = values;
                items.add(0, item);
                searchBar.updateButtons();
                activity.loadCounts();

                collectIds();
                refreshPool();
            }
        }

        /**
         * values must hold at least columnIds.length entries; index walks columnIds, columnLabels
         * and values together. Besides filling the row views, this sets the record's status flags,
         * which bindStatusIcon and updateOptionButtons read.
         */
        public final void bindItem (UserViewHolder holder, ListenerSource user) {
            String[] values = user.values;
            LinearLayout[] columns = new LinearLayout[columnIds.length];
            int index = 0;
            int color;

            // Unverified records are drawn in disabledColor, labels and colon included.
            if (user.verified) {
                color = textColor;
            }
            else {
                color = disabledColor;
            }

            for (int id : columnIds) {
                // Validity is judged on the raw value, before any formatting.
                boolean isValid = isValidText(values[index]);
                LinearLayout row = holder.contentLayout.findViewById(id);
                // Each row is expected to hold the label, colon and value views at children 0, 1
                // and 2.
                AppCompatTextView label = (AppCompatTextView) row.getChildAt(0);

                label.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, -2));
                label.setTypeface(label.getTypeface(), Typeface.BOLD);
                label.setTextSize(textSize);
                label.setTextColor(color);
                label.setText(columnLabels[index]);

                TextView colon = (AppCompatTextView) row.getChildAt(1);
                colon.setTypeface(Typeface.DEFAULT_BOLD);
                colon.setTextSize(textSize);
                colon.setTextColor(color);
                colon.setVisibility(View.VISIBLE);

                AppCompatTextView text = (AppCompatTextView) row.getChildAt(2);
                text.setTextSize(textSize);
                text.setTextColor(color);

                switch (id) {
                    case R.id.user_id:
                        // The shown id is offset by recordCountModel.getIdOffset(); for example id 5
                        // with 100 remaining is formatted as 105. The content description uses the
                        // raw id.
                        text.setText(idGenerator.formatId(user.id + recordCountModel.getIdOffset()));
                        text.setTypeface(Typeface.DEFAULT_BOLD);
                        break;

                    case R.id.user_finished:
                        text.setText(idGenerator.nullToDash(values[index]));
                        user.finished = isValid;
                        break;

                    // These flags read finished and hasBalance as already set for this record. In
                    // the default column order, user_finished and user_balance come before
                    // user_exit, so both reflect this bind. A record with an exit value but no
                    // finished value is marked cancelled.
                    case R.id.user_exit:
                        String exitDate = idGenerator.nullToDash(values[index]);
                        text.setText(exitDate);
                        user.cancelled = !user.finished && isValid;
                        // exitDate is the displayed text, so any value not in date form counts as
                        // not expired.
                        user.expired = !user.hasBalance && isExpired(exitDate);
                        user.completed = user.finished || isValid;
                        user.exited = isValid;
                        break;

                    case R.id.user_contact:
                        text.setText(idGenerator.nullToDash(values[index]));
                        user.hasContact = isValid;
                        break;

                    case R.id.user_cost:
                    case R.id.user_deposit:
                    case R.id.user_modal:
                    case R.id.user_revenue:
                    case R.id.user_total:
                    case R.id.user_commission:
                        // Money columns set no flags.
                        text.setText(moneyFormatter.formatCurrency(values[index]));
                        break;

                    case R.id.user_balance:
                        text.setText(moneyFormatter.formatCurrency(values[index]));
                        user.hasBalance = isValid;
                        break;

                    default:
                        text.setText(idGenerator.nullToDash(values[index]));
                }

                // Matches of the current search query are highlighted in every value, the id
                // included.
                AppUtils.highlightQuery(text, filterState.query, textColor, highlightColor);
                columns[index] = row;
                index++;
            }

            holder.item = user;
            holder.columnViews = columns;
            // The content description uses the raw id, without the offset shown in the text.
            holder.contentLayout.setContentDescription(idGenerator.formatId(user.id));
            holder.setContentVisible(true);
            // This also hides the columns whose values are not valid text.
            bindStatusIcon(user, columns, holder.statusIcon);
        }
    }

    /**
     * Puts horizontalPadding on the left and right of every item; updateLayout attaches it only in
     * two-column mode.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets (@NonNull Rect outRect, View view, @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {
            outRect.left = outRect.right = horizontalPadding;
        }
    }

    /**
     * Starts with one vertical span; updateLayout changes the span count with orientation.
     */
    public class UserLayoutManager extends StaggeredGridLayoutManager {
        public int scrollState;

        public UserLayoutManager () {
            super(1, RecyclerView.VERTICAL);
        }

        @Override
        public boolean supportsPredictiveItemAnimations () {
            return false;
        }

        @Override
        public void onScrollStateChanged (int state) {
            // scrollState records every new state, but the base class is told only about the idle
            // state.
            scrollState = state;

            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                super.onScrollStateChanged(state);
            }
        }

        @Override
        public int scrollVerticallyBy (int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Only a finger drag clears search focus; a settling fling does not.
            if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                searchBar.unfocusSearch();
            }

            return super.scrollVerticallyBy(dy, recycler, state);
        }
    }

    //----------------------------------------------------------------------------------------------
    public UserListFragment (Main parent, AppPrefs appSettings,
            DateFormatter dateFormatter, ProgressController progressHelper,
            AlertPanel alertPanel, IdGenerator idGenerator,
            CurrencyFormatter moneyFormatter, OptionsFragment optionsFragment,
            BottomSheetController bottomSheetController, SearchBarView searchBar,
            ShopDatabase dataSource, ListViewModel userListModel,
            ToolbarViewModel filterState, FormViewModel recordCountModel, int primaryTextSize,
            int columnWidth, int primaryTextColor, int[] pendingIds) {
        // Fields are set first, then the views and helpers, then colours and padding. updateLayout
        // comes last because it needs layoutManager, itemDecoration, recyclerView, container and
        // horizontalPadding.
        self = this;
        mainLooper = (activity = parent).getMainLooper();
        settings = appSettings;
        this.dateFormatter = dateFormatter;
        this.progressHelper = progressHelper;
        this.alertPanel = alertPanel;
        this.idGenerator = idGenerator;
        this.moneyFormatter = moneyFormatter;
        this.optionsFragment = optionsFragment;
        this.bottomSheetController = bottomSheetController;
        this.searchBar = searchBar;
        this.dataSource = dataSource;
        this.userListModel = userListModel;
        this.filterState = filterState;
        this.recordCountModel = recordCountModel;
        this.pendingIds = pendingIds;

        columnLabels = appSettings.getUserLabelIds();
        // When no column order is stored, the default list of 23 ids is written back into the
        // settings, so columnIds and later readers share that array.
        if (appSettings.userViewIds == null) {
            appSettings.userViewIds = new int[]{
                    R.id.user_id,
                    R.id.user_name,
                    R.id.user_address,
                    R.id.user_contact,
                    R.id.user_device,
                    R.id.user_serial,
                    R.id.user_contents,
                    R.id.user_complaints,
                    R.id.user_enter,
                    R.id.user_finished,
                    R.id.user_damaged,
                    R.id.user_warranty,
                    R.id.user_notes,
                    R.id.user_cost,
                    R.id.user_deposit,
                    R.id.user_modal,
                    R.id.user_revenue,
                    R.id.user_commission,
                    R.id.user_total,
                    R.id.user_balance,
                    R.id.user_exit,
                    R.id.user_oid,
                    R.id.user_officer
            };
        }

        columnIds = appSettings.userViewIds;
        // Taps stay ignored until the first load handler, or the no-ids branch in onCreateView,
        // clears this.
        busy = true;

        container = new LinearLayout(activity);
        emptyText = new AppCompatTextView(activity, null);
        adapter = new UserAdapter();
        layoutManager = new UserLayoutManager();
        itemDecoration = new SpacingDecoration();
        recyclerView = new RecyclerView(activity, null);

        textSize = primaryTextSize;
        this.columnWidth = columnWidth;
        textColor = primaryTextColor;
        // highlightColor is the highlight colour used for matched search text.
        disabledColor = settings.deviceInfo.getThemeColor(activity, R.color.disable);
        highlightColor = settings.deviceInfo.getThemeColor(activity,
                settings.isReadThemeEnabled() ? R.color.red : R.color.green);
        hintColor = settings.deviceInfo.getThemeColor(activity, R.color.white);
        expiredColor = settings.deviceInfo.getThemeColor(activity, R.color.expired);
        cancelColor = settings.deviceInfo.getThemeColor(activity, R.color.cancel);
        exitColor = settings.deviceInfo.getThemeColor(activity, R.color.exit);
        finishColor = settings.deviceInfo.getThemeColor(activity, R.color.finish);
        progressColor = settings.deviceInfo.getThemeColor(activity, R.color.progress);
        invalidColor = settings.deviceInfo.getThemeColor(activity, R.color.invalid);
        // 2.5dp converted to pixels, used for the two-column spacing.
        horizontalPadding = appSettings.deviceInfo.dpToPx(2.5f);
        unpressedBackground = R.drawable.bg_content_unpressed;
        pressedBackground = R.drawable.bg_content_pressed;
        updateLayout();
    }

    // Methods
    public final String getEmptyMessage () {
        // A negative count is treated as 0. With no search running and 3 databases the message is
        // msg_database_add; with no search running and none it is msg_database_create; a running search
        // gives no_query.
        int databaseCount = Math.max(activity.getItemCount(), 0);

        if (databaseCount > 0 && !searchBar.isSearching()) {
            return getString(R.string.msg_database_add);
        }
        else if (!searchBar.isSearching()) {
            return getString(R.string.msg_database_create);
        }

        return getString(R.string.no_query);
    }

    /**
     * Rejects null, text whose first character is a space, text that is blank after trimming, and
     * the word null after trimming. For example, " 12" and "null " both fail, while "12 " passes.
     */
    public final boolean isValidText (String text) {
        return text != null && !text.startsWith(" ") &&
                !(text = text.trim()).isEmpty() && !text.equals("null");
    }

    /**
     * The length checks come first, so a null or mismatched array returns false before any index
     * is read. The uid and enter columns must then both be valid text.
     */
    private boolean isValidText (String [] values, int labelCount, int idCount) {
        return values != null && values.length == labelCount && values.length == idCount &&
                isValidText(values[recordCountModel.uidIndex]) && isValidText(values[recordCountModel
                .enterIndex]);
    }

    public final boolean isShowingAll () {
        // Counts as showing all only when the toolbar icon is the all icon and no scan is running.
        return filterState.getIconResId() == R.drawable.ic_toolbar_all && !filterState.scanning;
    }

    /**
     * Expects exactly two space-separated parts, the first split into three by "/". The first two
     * date parts are joined as text and compared with the joined current year and month; the exit
     * stamp "2024/05/12 10:00:00" gives 202405, and a current 202406 makes it expired. Any parse
     * failure counts as not expired.
     */
    public boolean isExpired (String dateRange) {
        boolean expired = false;

        if (isValidText(dateRange)) {
            try {
                String [] range = dateRange.trim().split(" ");

                if (range.length == 2) {
                    String [] date = range[0].split("/");

                    if (date.length == 3) {
                        int today = Integer.parseInt(dateFormatter.getYear() +
                                dateFormatter.formatMonth());
                        int exit = Integer.parseInt(date[0] + date[1]);
                        // The difference is between joined numbers, so only its sign matters: a
                        // positive value means the exit month is earlier than the current one.
                        int days = today - exit;
                        expired = days > 0;
                    }
                }
            }
            catch (Exception ignored) {}
        }

        return expired;
    }

    /**
     * Makes three passes over each option. The first enables it from the record's flags, the
     * second sets visibility and alpha, and the third hides edit, clone, finish and exit again
     * when the matching permission is missing. For example, an exit option on a non-expired record
     * is enabled and shown by the first two passes, then hidden if perm_submission is not granted.
     */
    public void updateOptionButtons (ListenerSource item, View [] options) {
        boolean canCreate = activity.permissionGranted(R.string.perm_reception);
        boolean canProcess = activity.permissionGranted(R.string.perm_processing);
        boolean canSubmit = activity.permissionGranted(R.string.perm_submission);

        for (View option : options) {
            switch (option.getId()) {
                case R.id.user_option_edit:
                    // Editing is allowed while a balance remains or before exit.
                    option.setEnabled(item.hasBalance || !item.exited);
                    break;

                case R.id.user_option_clone:
                    option.setEnabled(isShowingAll());
                    break;

                case R.id.user_option_finish:
                    SwitchMaterial finishSwitch = option.findViewById(R.id.switch_finish);
                    finishSwitch.setChecked(item.finished);
                    option.setEnabled(!item.exited);
                    break;

                case R.id.user_option_exit:
                    SwitchMaterial exitSwitch = option.findViewById(R.id.switch_exit);
                    exitSwitch.setChecked(item.exited);
                    option.setEnabled(!item.expired);
                    break;

                case R.id.user_option_delete:
                    // Deleting needs an exited record that has no balance and has not expired.
                    boolean enableDelete = !item.hasBalance && !item.expired && item.exited;
                    option.setEnabled(enableDelete);
                    break;

                case R.id.user_option_message:
                    option.setEnabled(item.hasContact);
                    break;
            }

            switch (option.getId()) {
                case R.id.user_option_finish:
                case R.id.user_option_exit:
                    // Expired records hide finish and exit whatever their enabled state.
                    option.setVisibility(item.expired ? View.GONE : View.VISIBLE);
                    option.setAlpha(option.isEnabled() ? 1.0f : 0.5f);
                    break;

                default:
                    option.setVisibility(option.isEnabled() ? View.VISIBLE : View.GONE);
                    option.setAlpha(option.isEnabled() ? 1.0f : 0.5f);
                    break;
            }

            switch (option.getId()) {
                case R.id.user_option_finish:
                    option.setVisibility(canProcess && option.isEnabled() ? View.VISIBLE :
                            View.GONE);
                    break;

                case R.id.user_option_exit:
                    option.setVisibility(canSubmit && option.isEnabled() ?
                            View.VISIBLE : View.GONE);
                    break;

                case R.id.user_option_edit:
                case R.id.user_option_clone:
                    option.setVisibility(canCreate && option.isEnabled() ?
                            View.VISIBLE : View.GONE);
                    break;
            }
        }
    }

    public void bindStatusIcon (ListenerSource user, LinearLayout [] columns, AppCompatImageView
            statusIcon) {
        // Columns and values line up by index as bindItem built them. The oid column is always
        // hidden; the others are hidden only when their value is invalid.
        String [] values = user.values;
        int index = 0;
        int color;

        for (LinearLayout column : columns) {
            String value = values[index];
            column.setVisibility(column.getId() != R.id.user_oid &&
                    isValidText(value) ? View.VISIBLE : View.GONE);
            index++;
        }

        // Icon precedence is balance, then exited, then finished, with the progress icon
        // otherwise. Colour precedence is cancelled, expired, exited, finished, then progress. A
        // finished, exited record with a balance gets the balance icon in exitColor, since a
        // balance rules out expired and finished rules out cancelled.
        if (user.verified) {
            int icon = R.drawable.ic_toolbar_progress;
            color = progressColor;

            if (user.hasBalance) {
                icon = R.drawable.ic_toolbar_balance;
            }
            else if (user.exited) {
                icon = R.drawable.ic_toolbar_exit;
            }
            else if (user.finished) {
                icon = R.drawable.ic_toolbar_finished;
            }

            statusIcon.setImageResource(icon);

            if (user.cancelled) {
                color = cancelColor;
            }
            else if (user.expired) {
                color = expiredColor;
            }
            else if (user.exited) {
                color = exitColor;
            }
            else if (user.finished) {
                color = finishColor;
            }
        }
        else {
            // Records that failed verification get the invalid icon and colour, whatever their
            // flags.
            statusIcon.setImageResource(R.drawable.ic_invalid_userdata);
            color = invalidColor;
        }

        statusIcon.setColorFilter(color);
    }

    /**
     * Only hides the optionsFragment content, when the all-items filter is off or AdminSession.currentScreen is positive.
     * It never shows it again.
     */
    public final void refreshOptionsFragment () {
        if (AdminSession.currentScreen > 0 || !isShowingAll()) {
            optionsFragment.hideContent();
        }
    }

    public void addItem (int id, String [] values) {
        // Public entry for adding a record; the adapter's private version does the work.
        adapter.addItem(id, values);
    }
}
