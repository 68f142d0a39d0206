/*
 * Shows the user accounts as a grid of tappable cards: one column in portrait, two in landscape. A
 * centred message stands in for the list while there is nothing to show. Every view is built once
 * in the constructor and reused. onCreateView stacks them in a vertical LinearLayout, shows the
 * progress overlay and starts LoadUsersTask on a new thread, leaving the message visible and the
 * RecyclerView gone. The adapter reads the shared accounts field directly, so a null field counts
 * as an empty list. Tapping a card disables it, marks it pressed and posts AccountSyncStarter now
 * and BackgroundEnabler about 100 ms later.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlenia.mobileworkshop.Main;

import app.db.columns.UserColumns;
import app.model.Receipt;
import app.viewmodel.ToolbarViewModel;
import app.workshop.AlertPanel;
import app.workshop.AppPrefs;
import app.workshop.BottomSheetController;
import app.workshop.ProgressController;
import app.workshop.ShopDatabase;
import app.core.session.AdminSession;

import java.util.ArrayList;

public class AccountListFragment extends androidx.fragment.app.Fragment {
    public final ShopDatabase database;
    public final OptionsFragment optionsFragment;
    public final int iconTint;
    public final AlertPanel alertPanel;
    /**
     * Rows the adapter binds. While null the adapter reports zero items. Not final, so another
     * list can be put here after construction; the adapter then needs refresh or another notify
     * call to see it.
     */
    public ArrayList<Receipt> accounts;
    public final ProgressController progressHelper;
    public final BottomSheetController bottomSheetController;
    public final ToolbarViewModel toolbarModel;
    public final LinearLayout container;
    /**
     * This and pressedBackground are drawable resource ids, not colours. Holders apply
     * normalBackground when created and bound, and pressedBackground when tapped.
     */
    public final int normalBackground;
    public final int pressedBackground;
    public final androidx.appcompat.widget.AppCompatTextView emptyText;
    /**
     * Base size passed to setTextSize, whose default unit is sp. Names are drawn at textSize + 4
     * and details at textSize.
     */
    public final int textSize;
    /**
     * Set to dpToPx(2.5F). Each item uses it as its left and right offset, and in two-column mode
     * the container uses it negated as side padding. Example: at 5 px, each item gets 5 px per
     * side and the container -5 px, so the outer gaps cancel while the two columns sit 10 px
     * apart.
     */
    public final int horizontalPadding;
    public final int textColor;
    public final RecyclerView recyclerView;
    public final NonScrollingGridLayoutManager layoutManager;
    public final AccountListAdapter adapter;
    public final AccountItemSpacing itemDecoration;
    public boolean busy;
    public final AppPrefs settings;
    public final Looper mainLooper;
    public final Main activity;
    /**
     * Alias of this, used where the outer instance is handed to other objects, as in setFragments
     * and pendingItem.
     */
    public final AccountListFragment self = this;

    /**
     * Builds every view and helper before the fragment is attached, using the activity as the
     * Context. Ends with updateLayout so the span count, decoration and padding match the
     * orientation before the first onCreateView.
     */
    public AccountListFragment(Main activity, AppPrefs settings, AlertPanel alertPanel, ProgressController progressHelper, OptionsFragment optionsFragment, BottomSheetController bottomSheetController, ToolbarViewModel toolbarModel, ShopDatabase database, int textSize, int textColor) {
        this.activity = activity;
        this.mainLooper = activity.getMainLooper();
        this.settings = settings;
        this.alertPanel = alertPanel;
        this.progressHelper = progressHelper;
        this.optionsFragment = optionsFragment;
        this.bottomSheetController = bottomSheetController;
        this.toolbarModel = toolbarModel;
        this.database = database;
        this.container = new LinearLayout(activity);
        this.emptyText = new androidx.appcompat.widget.AppCompatTextView(activity, null);
        this.layoutManager = new NonScrollingGridLayoutManager(activity);
        this.adapter = new AccountListFragment.AccountListAdapter();
        this.itemDecoration = new AccountListFragment.AccountItemSpacing();
        this.recyclerView = new RecyclerView(activity, null);
        this.horizontalPadding = settings.deviceInfo.dpToPx(2.5F);
        // Icon tint is picked once here: the red colour resource when isReadThemeEnabled is true,
        // green otherwise. Later theme changes do not touch this instance.
        this.iconTint = settings.deviceInfo.getThemeColor(activity,
                settings.isReadThemeEnabled() ? com.renlenia.mobileworkshop.R.color.reds : com.renlenia.mobileworkshop.R.color.greens);
        this.normalBackground = com.renlenia.mobileworkshop.R.drawable.bg_content_unpressed;
        this.pressedBackground = com.renlenia.mobileworkshop.R.drawable.bg_content_pressed;
        this.textSize = textSize;
        this.textColor = textColor;
        this.busy = true;
        this.updateLayout();
    }

    /**
     * Walks UserColumns.columns and reads values at the same index, so values must be at least as
     * long as columns and in the same order. Returns false when permission, username or uid is
     * null, starts with a space, is blank after trimming, or is the text "null". Also returns
     * false when deleted is "1". Every other column is ignored. Example: uid " 7" fails on the
     * leading space, while "7 " passes.
     */
    public static boolean isAccountValid(AccountListFragment fragment, String[] values) {
        String[] columns = UserColumns.columns;
        for (int index = 0; index < columns.length; index++) {
            switch (columns[index]) {
                case "permission":
                case "username":
                case "uid": {
                    String value = values[index];
                    String trimmed;
                    // trimmed is assigned only once the null and leading-space checks have passed.
                    // The leading-space test rejects values that trimming alone would accept.
                    if (value == null || value.startsWith(" ") || (trimmed = value.trim()).isEmpty() || trimmed.equals("null")) {
                        return false;
                    }
                    break;
                }
                case "deleted":
                    // Compared as text, so only exactly "1" marks a deleted row; null, "0" or
                    // "true" all pass.
                    if ("1".equals(values[index])) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Registers this page in the sixth of the seven setFragments slots and passes null for the
        // other six.
        this.activity.setFragments(null, null, null, null, null, this.self, null);
        OptionsFragment options = this.optionsFragment;
        AccountListFragment page = this.self;
        // The shared action button is turned into the add-account action only when
        // hasAnyPermission is true; otherwise it keeps whatever it showed before.
        if (options.hasAnyPermission()) {
            int titleId = com.renlenia.mobileworkshop.R.string.action_account;
            String title = options.getString(titleId);
            options.actionButton.setIcon(options.addIcon);
            options.actionButton.setContentDescription(title);
            options.actionButton.setText(title);
            // The button id reuses the string resource id of its title.
            options.actionButton.setId(titleId);
        }
        // Runs whether or not the button was set up: points the options fragment at this page and
        // clears any earlier selection and action handler.
        options.pendingItem = page;
        options.pendingSelection = null;
        options.actionHandler = null;
        this.setHasOptionsMenu(false);
        super.onCreate(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // -1 is MATCH_PARENT for both width and height.
        this.emptyText.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        this.emptyText.setGravity(Gravity.CENTER);
        this.emptyText.setTextSize(16.0F);
        this.emptyText.setTextColor(this.textColor);
        this.emptyText.setText(this.getString(com.renlenia.mobileworkshop.R.string.no_account));
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setItemViewCacheSize(1);
        this.container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.container.setOrientation(LinearLayout.VERTICAL);
        // emptyText is added first, so it sits above recyclerView in the vertical stack.
        this.container.addView(this.emptyText);
        this.container.addView(this.recyclerView);
        // The overlay is shown before the loader thread starts. This class never hides it.
        this.progressHelper.showOverlay(true);
        // A fresh, empty raw list is handed to LoadUsersTask on each call. It is a separate object
        // from the accounts field.
        ArrayList list = new ArrayList();
        // Loading runs on a new background thread, so the container is returned before loading
        // finishes.
        Thread loaderThread = new Thread(new LoadUsersTask(this, list));
        // Starting state: message shown and list hidden, whatever accounts currently holds.
        this.emptyText.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
        loaderThread.start();
        return this.container;
    }

    @Override
    public void onDestroyView() {
        // The children are detached here because onCreateView adds the same emptyText and recyclerView again.
        // Adding a view that still has a parent throws.
        this.container.removeAllViews();
        // The options content is hidden when AdminSession.currentScreen is above 0 or the toolbar
        // icon is not ic_toolbar_all. Otherwise it is left showing.
        if (AdminSession.currentScreen > 0 || this.toolbarModel.getIconResId() != com.renlenia.mobileworkshop.R.drawable.ic_toolbar_all) {
            this.optionsFragment.hideContent();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Compact layout shows one column without spacing; otherwise two columns with side spacing.
    public void updateLayout() {
        // In this class updateLayout runs only from the constructor, so the layout follows the
        // orientation at that moment unless something calls it again.
        boolean compact = this.activity.isPortrait();
        int padding;
        if (compact) {
            padding = 0;
        } else {
            padding = -this.horizontalPadding;
        }

        this.layoutManager.setSpanCount(compact ? 1 : 2);
        // Removing before adding keeps the decoration from being added twice when updateLayout
        // runs more than once. Removing one that is not attached changes nothing.
        this.recyclerView.removeItemDecoration(this.itemDecoration);
        if (!compact) {
            this.recyclerView.addItemDecoration(this.itemDecoration);
        }

        // Zero padding in one-column mode. In two-column mode the padding is negative, pulling the
        // outer item offsets back to the container edges.
        this.container.setPadding(padding, 0, padding, 0);
    }

    @Override
    public void onAttach(Context context) {
        // Wraps the incoming context with the chosen language before Fragment stores it.
        // languageIndex must be below the length of getLanguageOptions().
        int languageIndex = this.settings.getLanguageIndex();
        // A language index of 0 or below uses AdminSession.getDefaultLanguage() instead of the options list.
        super.onAttach(AdminSession.wrapContext(context, languageIndex > 0 ? this.settings.getLanguageOptions()[languageIndex] : AdminSession.getDefaultLanguage()));
    }

    /**
     * Always returns the activity, so calls that go through getContext get a non-null context even
     * before onAttach or after detaching.
     */
    @Override
    public Context getContext() {
        return this.activity;
    }

    /**
     * Grid layout manager whose only change is turning off predictive item animations.
     */
    public static class NonScrollingGridLayoutManager extends GridLayoutManager {
        public NonScrollingGridLayoutManager(Main main) {
            // Starts with a span count of 1, vertical orientation and no reverse layout.
            // updateLayout sets the actual span count.
            super(main, 1, RecyclerView.VERTICAL, false);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    /**
     * One account card. account holds the Receipt from the last bind, and the holder handles its
     * own card's clicks.
     */
    public class AccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final AccountListFragment fragment = AccountListFragment.this;
        public Receipt account;
        public final androidx.appcompat.widget.AppCompatTextView detailView;
        public final androidx.appcompat.widget.AppCompatTextView nameView;
        public final androidx.appcompat.widget.AppCompatImageView iconView;
        public final LinearLayout itemLayout;

        public AccountViewHolder(View view) {
            super(view);
            this.itemLayout = view.findViewById(com.renlenia.mobileworkshop.R.id.account_layout);
            this.itemLayout.setBackgroundResource(normalBackground);
            this.itemLayout.setOnClickListener(this);
            this.nameView = view.findViewById(com.renlenia.mobileworkshop.R.id.account_name);
            this.detailView = view.findViewById(com.renlenia.mobileworkshop.R.id.account_detail);
            this.iconView = view.findViewById(com.renlenia.mobileworkshop.R.id.account_icon);
            // Cards start hidden. onBindViewHolder shows them only for positions inside the list,
            // so a holder bound past the end stays hidden.
            this.itemLayout.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View clicked) {
            View layout = this.itemLayout;
            layout.setBackgroundResource(pressedBackground);
            layout.setEnabled(false);
            layout.post(new AccountSyncStarter(this));
            layout.postDelayed(new BackgroundEnabler(this, layout), 100L);
        }
    }

    public class AccountListAdapter extends RecyclerView.Adapter {
        public final AccountListFragment fragment = AccountListFragment.this;
        /**
         * Static helper that takes the adapter explicitly. It empties the recycled view pool,
         * scrolls to the top, then rebinds every row with notifyDataSetChanged.
         */
        public static void refresh(AccountListAdapter adapter) {
            adapter.getOuter().recyclerView.getRecycledViewPool().clear();
            adapter.getOuter().recyclerView.scrollToPosition(0);
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            ArrayList<Receipt> list = accounts;
            return list != null ? list.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            AccountViewHolder holder = (AccountViewHolder) viewHolder;
            // Guards against a position past the current list size. The holder is then left
            // unchanged and, if never bound, hidden.
            if (position < this.getItemCount()) {
                Receipt account = accounts.get(position);
                String name = account.name;
                // Detail line is the user_oid label, a spaced colon and the uid; for uid 42 it
                // reads "<label> : 42".
                String detail = getString(com.renlenia.mobileworkshop.R.string.user_oid) + " : " + account.uid;
                holder.itemLayout.setBackgroundResource(normalBackground);
                holder.itemLayout.setContentDescription(name);
                holder.iconView.setImageResource(account.isAdmin() ? com.renlenia.mobileworkshop.R.drawable.ic_user_admin
                        : com.renlenia.mobileworkshop.R.drawable.ic_user_login);
                holder.iconView.setColorFilter(iconTint);
                holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
                holder.nameView.setTextSize(textSize + 4);
                holder.nameView.setTextColor(textColor);
                holder.nameView.setText(name);
                holder.detailView.setTextSize(textSize);
                holder.detailView.setTextColor(textColor);
                holder.detailView.setText(detail);
                holder.account = account;
                holder.itemLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = LayoutInflater.from(group.getContext())
                    .inflate(com.renlenia.mobileworkshop.R.layout.main_account, group, false);
            return new AccountViewHolder(view);
        }

        private AccountListFragment getOuter() {
            return AccountListFragment.this;
        }
    }

    /**
     * Gives every item horizontalPadding on both sides. updateLayout adds it only in two-column
     * mode.
     */
    public class AccountItemSpacing extends RecyclerView.ItemDecoration {
        public AccountItemSpacing() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = horizontalPadding;
            outRect.left = horizontalPadding;
        }
    }
}
