/*
 * Shows the database files in a RecyclerView and drives selection and the per-file options sheet.
 * Files are loaded off the main thread by DatabaseListLoader, started from onCreateView, and the
 * rows are read from fileSelectionModel.getSelectedItems(). FileAdapter binds each row; rows whose
 * detail is not valid yet get an ItemUpdateTask thread. FileHolder turns taps and long presses
 * into either toggling a name in fileSelectionModel.getSelectedNames() or opening the options
 * sheet through optionsMenu. Layout switches between one column in portrait and two in landscape
 * via updateLayout, which the constructor calls once.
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
import com.renlenia.mobileworkshop.R;

import app.workshop.AppPrefs;
import app.workshop.BottomSheetController;
import app.workshop.ProgressController;
import app.util.FileStorage;
import app.viewmodel.ChoiceViewModel;
import app.viewmodel.ToolbarViewModel;
import app.model.Choice;
import app.core.session.AdminSession;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class FileListFragment extends androidx.fragment.app.Fragment {
	
	private static final String MU_PREFIX = "MU";
	private static final String MW_PREFIX = "MW";
	private static final String SQL_EXT = ".db";
	/**
	 * The 16-character SQLite file header, with the trailing NUL; isSqliteFile compares the first
	 * 16 characters read from a file against it.
	 */
	private static final String SQLITE_HEADER = "SQLite format 3" + '\0';
		
	/**
	 * Reference to this fragment, used where an inner Runnable or listener would otherwise need
	 * the qualified this.
	 */
	public final FileListFragment self = this;
	
	public final LinearLayout rootLayout;
	public final AppCompatTextView emptyText;
	public final RecyclerView recyclerView;
	public final NonScrollingLayoutManager layoutManager;
	public final FileAdapter adapter;
	public final SpacingDecoration itemDecoration;
	
	public final Main activity;
	public final Looper mainLooper;
	public final AppPrefs settings;
	public final FileStorage storage;
	public final ProgressController progress;
	public final OptionsFragment optionsFragment;
	public final BottomSheetController optionsMenu;
	
	public final ChoiceViewModel fileSelectionModel;
	public final ToolbarViewModel toolbarModel;
	
	/**
	 * Horizontal spacing in pixels derived from 2.5dp, used both by SpacingDecoration and,
	 * negated, as the root padding in landscape.
	 */
	public final int itemPadding;
	public final int accentColor;
	public final int baseTextSize;
	public final int textColor;
	public final int pressedBackground;
	public final int unpressedBackground;
	public final int selectedBackground;
	
	/**
	 * Guards onClick and onLongClick; both do nothing while it is true.
	 */
	public boolean busy;
	
	// -------------------------------------------------------
	
	public FileListFragment(Main context,
	                        AppPrefs settings,
	                        FileStorage storage,
	                        ProgressController progress,
	                        OptionsFragment optionsFragment,
	                        BottomSheetController optionsMenu,
	                        ChoiceViewModel fileSelectionModel,
	                        ToolbarViewModel toolbarModel,
	                        int baseTextSize,
	                        int textColor) {
		
		this.activity = context;
		this.mainLooper = context.getMainLooper();
		this.settings = settings;
		this.storage = storage;
		this.progress = progress;
		this.optionsFragment = optionsFragment;
		this.optionsMenu = optionsMenu;
		this.fileSelectionModel = fileSelectionModel;
		this.toolbarModel = toolbarModel;
		
		this.rootLayout = new LinearLayout(context);
		this.emptyText = new AppCompatTextView(context, null);
		this.layoutManager = new NonScrollingLayoutManager(context);
		this.adapter = new FileAdapter();
		this.itemDecoration = new SpacingDecoration();
		this.recyclerView = new RecyclerView(context, null);
		// For example, on a density of 2 this gives 5 px per side.
		this.itemPadding = settings.deviceInfo.dpToPx(2.5f);
		
		final boolean isReadable = settings.isReadThemeEnabled();
		// The accent colour resource depends on the read-theme preference and tints each row icon
		// in bindEntry.
		final int colorId = isReadable ? R.color.reds : R.color.greens;
		this.accentColor = settings.deviceInfo.getThemeColor(context, colorId);
		this.unpressedBackground = R.drawable.bg_content_unpressed;
		this.pressedBackground = R.drawable.bg_content_pressed;
		this.selectedBackground = R.drawable.bg_content_selected;
		this.baseTextSize = baseTextSize;
		this.textColor = textColor;
		// Taps and long presses are ignored until busy is cleared.
		this.busy = true;
		
		// Must run after recyclerView, layoutManager and itemDecoration are created, since it
		// configures all three.
		updateLayout();
	}
	
	// -------------------------------------------------------
	
	public static Choice createEntry(FileListFragment fragment, String value) {
		// Only the label is filled; value stays unset, so onBindViewHolder treats the entry as not
		// yet detailed and starts an ItemUpdateTask for it.
		Choice entry = new Choice();
		entry.label = value;
		return entry;
	}
	
	// -------------------------------------------------------
	
	public static String getFileSizeText(FileListFragment fragment, String fileName) {
		// An invalid name skips the lookup and falls through to "0.00 KB", as does any exception
		// thrown while reading the file.
		if (fragment.isValidName(fileName)) try {
			final File entry = new File(fragment.storage.getExternalDir(), "database/" + fileName);
			if (entry.isFile() && entry.exists() && entry.canRead()) {
				// Bytes become kilobytes as a float, then round half-up to two places via
				// BigDecimal built from the float's text, so 1536 bytes gives "1.50 KB" and 2048
				// gives "2.00 KB".
				final float filesize = entry.length() / 1024f;
				final BigDecimal value = new BigDecimal(String.valueOf(filesize));
				final BigDecimal number = value.setScale(2, RoundingMode.HALF_UP);
				return number.toPlainString() + " KB";
			}
		}
		catch (Exception e) {}
		return "0.00 KB";
	}
	
	// -------------------------------------------------------
	
	public static boolean isSqliteFile(FileListFragment fragment, File file, String fileName) {
		// check sqlite database header
		if (file == null) {
			return false;
		}
		final boolean validName = fragment.isValidName(fileName);
		// The name must start with MW or MU and end in .db before the file is opened at all.
		final boolean validPrefix = validName && (fileName.startsWith(MW_PREFIX) || fileName.startsWith(MU_PREFIX));
		final boolean validExtension = validName && fileName.endsWith(SQL_EXT);
		final boolean readable = file.isFile() && file.exists() && file.canRead();
		if (validName && validPrefix && validExtension && readable) try {
			final FileReader fileReader = new FileReader(file);
			final char[] buffer = new char[16];
			boolean result = false;
			// read initial sqlite database bytes
			if (fileReader.read(buffer, 0, 16) > 0) {
				final String header = String.valueOf(buffer);
				fileReader.close();
				result = header.equals(SQLITE_HEADER);
			}
			else {
				fileReader.close();
			}
			return result;
		}
		catch (Exception e) {}
		return false;
	}
	
	// -------------------------------------------------------
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedData) {
		final int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
		
		emptyText.setLayoutParams(new LinearLayout.LayoutParams(matchParent, matchParent));
		emptyText.setGravity(Gravity.CENTER);
		emptyText.setTextSize(16.00f);
		emptyText.setTextColor(textColor);
		emptyText.setText(getString(R.string.no_file));
		
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(layoutManager);
		// Keeps only one off-screen view cached before views go to the recycled pool.
		recyclerView.setItemViewCacheSize(1);
		
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(matchParent, matchParent));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(emptyText);
		rootLayout.addView(recyclerView);
		
		// The progress overlay is shown before the loader thread starts.
		progress.showOverlay(true);
		
		// launch thread
		final ArrayList<Choice> list = new ArrayList<Choice>();
		final Thread thread = new Thread(new DatabaseListLoader(this, list));
		// The view starts with the empty message visible and the list hidden.
		emptyText.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		// The selection model's item list is cleared before the loader thread starts.
		fileSelectionModel.selectedItems = null;
		thread.start();
		
		return rootLayout;
	}
	
	// -------------------------------------------------------
	
	@Override
	public void onDestroyView() {
		rootLayout.removeAllViews();
		// Options content is hidden when leaving any screen other than the first, or when the
		// toolbar icon is not the "all" icon.
		if (AdminSession.currentScreen > 0 || toolbarModel.getIconResId() != R.drawable.ic_toolbar_all) {
			optionsFragment.hideContent();
		}
		super.onDestroyView();
	}
	
	// -------------------------------------------------------
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	// -------------------------------------------------------
	
	public void updateLayout() {
		final boolean portrait = activity.isPortrait();
		// In landscape the root gets negative padding equal to the item spacing, offsetting the
		// left and right spacing SpacingDecoration adds to each item. Portrait uses zero.
		final int padding = portrait ? 0 : -1 * itemPadding;
		layoutManager.setSpanCount(portrait ? 1 : 2);
		// Removing first keeps the decoration from being added twice when updateLayout runs more
		// than once.
		recyclerView.removeItemDecoration(itemDecoration);
		if (!portrait) {
			recyclerView.addItemDecoration(itemDecoration);
		}
		rootLayout.setPadding(padding, 0, padding, 0);
	}
	
	// -------------------------------------------------------
	
	public final boolean isValidName(String fileName) {
		// A leading space rejects the name outright, while trailing spaces are only trimmed: " a"
		// is invalid, "a " is valid.
		if (fileName == null || fileName.startsWith(" ")) {
			return false;
		}
		fileName = fileName.trim();
		// After trimming, both the empty string and the literal text "null" are rejected.
		return !fileName.isEmpty() && !fileName.equals("null");
	}
	
	// -------------------------------------------------------
	
	@Override
	public void onAttach(Context base) {
		final int index = settings.getLanguageIndex();
		// Index 0 takes the code from AdminSession.getDefaultLanguage(). Higher indices pick from
		// getLanguageOptions().
		final String code = index > 0 ? settings.getLanguageOptions()[index] : AdminSession.getDefaultLanguage();
		// super.onAttach receives the language-wrapped context rather than base.
		final Context context = AdminSession.wrapContext(base, code);
		
		super.onAttach(context);
	}
	
	// -------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedData) {
		// Registers this fragment with the activity in the fourth fragment slot, passing null for
		// the others.
		activity.setFragments(null, null, null, self, null, null, null);
		// The options fragment's selection state starts from whether any names are already
		// selected.
		optionsFragment.bindSelection(self, !fileSelectionModel.getSelectedNames().isEmpty());
		setHasOptionsMenu(false);
		// The saved bundle is not forwarded, so the superclass gets no saved state.
		super.onCreate(null);
	}
	
	// -------------------------------------------------------
	
	@Override
	public Context getContext() {
		// Always returns the Main activity given to the constructor, whatever the attach state.
		return activity;
	}
	
	// -------------------------------------------------------
	
	public static class NonScrollingLayoutManager extends GridLayoutManager {
		
		public NonScrollingLayoutManager(Main context) {
			// Starts with one span, vertical orientation, not reversed.
			super(context, 1, RecyclerView.VERTICAL, false);
		}
		
		/**
		 * Turns off predictive item animations for this grid.
		 */
		@Override
		public boolean supportsPredictiveItemAnimations() {
			return false;
		}
		
	}
	
	// -------------------------------------------------------
	
	public class FileAdapter extends RecyclerView.Adapter {
		
		public final FileListFragment owner = FileListFragment.this;
		
		@Override
		public int getItemCount() {
			// A null item list counts as zero rows, so the list can be drawn before the loader has
			// supplied data.
			final ArrayList<Choice> entryList = fileSelectionModel.getSelectedItems();
			return entryList == null ? 0 : entryList.size();
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			// bind the entry to the FileHolder
			FileHolder holder = (FileHolder) viewHolder;
			// Guards against a position past the current list size, which leaves the holder
			// unbound and so still hidden.
			if (position < getItemCount()) {
				final Choice item = fileSelectionModel.getSelectedItems().get(position);
				if (!isValidName(item.value)) {
					// the detail is not known yet, load it in the background
					final Thread task = new Thread(new ItemUpdateTask(this, holder, item));
					task.start();
				}
				else {
					bindEntry(holder, item);
				}
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final int layoutId = R.layout.main_file;
			final Context context = parent.getContext();
			final LayoutInflater inflater = LayoutInflater.from(context);
			return new FileHolder(inflater.inflate(layoutId, parent, false));
		}
		
		// -------------------------------------------------------
		
		public final void resetList() {
			// Clears recycled views, returns to the top and rebinds every row from the current
			// item list.
			recyclerView.getRecycledViewPool().clear();
			recyclerView.scrollToPosition(0);
			notifyDataSetChanged();
		}
		
		// -------------------------------------------------------
		
		public final void bindEntry(FileHolder holder, Choice item) {
			
			final boolean checked = item.checked;
			final String detail = item.value;
			final String title = item.label;
			// The row background reflects item.checked, so a selected file stays highlighted when
			// its holder is reused.
			final int background = checked ? selectedBackground : unpressedBackground;
			holder.fileLayout.setBackgroundResource(background);
			holder.fileLayout.setContentDescription(title);
			holder.iconView.setColorFilter(accentColor);
			holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
			// The name is drawn 4 units larger than the detail text, for example 18 against 14.
			holder.nameView.setTextSize(baseTextSize + 4);
			holder.nameView.setTextColor(textColor);
			holder.nameView.setText(title);
			holder.detailView.setTextSize(baseTextSize);
			holder.detailView.setTextColor(textColor);
			holder.detailView.setText(detail);
			// Stores the bound entry so click handling and toggleSelection act on this row's
			// current Choice.
			holder.entry = item;
			// Rows are created hidden in the FileHolder constructor and only become visible once
			// bound here.
			holder.fileLayout.setVisibility(View.VISIBLE);
		}
	}
	
	// -------------------------------------------------------
	
	public class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		
		public final AppCompatTextView nameView;
		public final AppCompatTextView detailView;
		public final AppCompatImageView iconView;
		public final LinearLayout fileLayout;
		public Choice entry;
		
		public FileHolder(View itemView) {
			super(itemView);
			
			final View.OnLongClickListener holdListener = this;
			final View.OnClickListener clickListener = this;
			fileLayout = itemView.findViewById(R.id.file_layout);
			// Every holder starts unpressed and GONE; bindEntry sets the real background and makes
			// it visible.
			fileLayout.setBackgroundResource(unpressedBackground);
			fileLayout.setOnLongClickListener(holdListener);
			fileLayout.setOnClickListener(clickListener);
			nameView = itemView.findViewById(R.id.file_name);
			detailView = itemView.findViewById(R.id.file_detail);
			iconView = itemView.findViewById(R.id.file_icon);
			fileLayout.setVisibility(View.GONE);
		}
		
		@Override
		public boolean onLongClick(View view) {
			// Without the restore permission the long press is not consumed and nothing changes.
			if (!activity.permissionGranted(R.string.perm_restore)) {
				return false;
			}
			if (!busy) {
				// With nothing selected a long press starts selection mode; once names are
				// selected it opens the options sheet.
				if (fileSelectionModel.getSelectedNames().isEmpty()) {
					toggleSelection(fileLayout);
				}
				else {
					showOptions(fileLayout);
				}
				return true;
			}
			return false;
		}
		
		@Override
		public void onClick(View view) {
			if (!busy) {
				// A tap mirrors onLongClick: options when nothing is selected, otherwise it adds
				// or removes this row from the selection.
				if (fileSelectionModel.getSelectedNames().isEmpty()) {
					showOptions(fileLayout);
				}
				else {
					toggleSelection(fileLayout);
				}
			}
		}
		
		// -------------------------------------------------------
		
		public final void showOptions(final View fileView) {
			
			// The row shows pressed and is disabled until the finish runnable runs 100 ms later.
			fileView.setBackgroundResource(pressedBackground);
			fileView.setEnabled(false);
			final Runnable checker = new Runnable() {
				@Override
				public void run() {
					final BottomSheetController menu = optionsMenu;
					final OptionsFragment options = optionsFragment;
					final Choice item = entry;
					// Only one sheet at a time: skipped while the activity is finishing, the sheet
					// is showing, or opening is set. opening is raised before show.
					if (!menu.main.isFinishing() && !menu.isDialogShowing() && !menu.opening) {
						menu.resetState();
						menu.opening = true;
						menu.options = options;
						menu.text = item.label;
						final boolean canRestore = menu.main.permissionGranted(R.string.perm_restore);
						final View view = View.inflate(menu.main, R.layout.file_option_scroll, null);
						// Each option in menu.fileIds is wired to the menu as its click handler;
						// only delete and restore are hidden when the restore permission is
						// missing.
						for (int id : menu.fileIds) {
							final View option = view.findViewById(id);
							switch (id) {
								case R.id.file_option_delete:
								case R.id.file_option_restore:
									option.setVisibility(canRestore ? View.VISIBLE : View.GONE);
									break;
								default:
									break;
							}
							option.setOnClickListener(menu);
						}
						menu.showDialog(view, true);
					}
				}
			};
			// Posting runs the check on a later pass of the UI loop instead of inside the click
			// callback.
			fileView.post(checker);
			final Runnable finish = new Runnable() {
				@Override
				public void run() {
					// Restores the unpressed background even when the entry is checked.
					fileView.setBackgroundResource(unpressedBackground);
					fileView.setEnabled(true);
				}
			};
			fileView.postDelayed(finish, 100);
		}
		
		// -------------------------------------------------------
		
		public final void toggleSelection(View selectedItem) {
			
			final String fileName = entry.label;
			final ArrayList<String> nameList = fileSelectionModel.getSelectedNames();
			// A valid name that is not yet selected is added, marked checked and highlighted, and
			// the method returns without calling updateVisibility.
			if (isValidName(fileName) && !nameList.contains(fileName)) {
				nameList.add(fileName);
				entry.checked = true;
				optionsFragment.bindSelection(self, true);
				selectedItem.setBackgroundResource(selectedBackground);
				return;
			}
			// The removal below works on copyList, and copyList's emptiness decides the flag
			// passed to bindSelection.
			ArrayList<String> copyList = new ArrayList<String>(fileSelectionModel.getSelectedNames());
			if (isValidName(fileName) && copyList.contains(fileName)) {
				for (int i = 0; i < copyList.size(); i++) {
					// Matching ignores case here, while the contains check above is
					// case-sensitive.
					if (copyList.get(i).equalsIgnoreCase(fileName)) {
						copyList.remove(i);
						entry.checked = false;
						selectedItem.setBackgroundResource(unpressedBackground);
						break;
					}
				}
			}
			optionsFragment.bindSelection(self, !copyList.isEmpty());
			optionsFragment.updateVisibility();
		}
	}
	
	// -------------------------------------------------------
	
	public class SpacingDecoration extends RecyclerView.ItemDecoration {
		
		@Override
		public void getItemOffsets(Rect output, View item, RecyclerView view, RecyclerView.State state) {
			// Adds itemPadding on both sides of every item; updateLayout only attaches this
			// decoration in landscape, where the negative root padding cancels the outer edges.
			output.left = itemPadding;
			output.right = itemPadding;
		}
		
	}
	
}
