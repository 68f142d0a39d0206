/*
 * Builds the About screen's views on a worker thread, then attaches them on the main looper. The
 * worker fills two vertical blocks, a top block with the title, an optional app id line, the
 * version line and the icon, and a bottom block with the year and creator line. It appends them to
 * the shared list and sends one message. The handler then reads them back by index, adds them to
 * the fragment's content layout, clears busy and empties the list. The list must be empty when run
 * starts, since the handler reads indexes 0 and 1.
 */
package app.report.calendar;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlenia.mobileworkshop.R;

import java.util.ArrayList;

public class AboutBuilder implements Runnable {
    public final AboutFragment fragment;
    public final ArrayList views;

    public AboutBuilder(AboutFragment f, ArrayList vs) {
        fragment = f;
        views = vs;
    }

    @Override
    public void run() {
        // Created on the worker thread but bound to the fragment's main looper, so handleMessage
        // runs on the UI thread, where adding views to contentLayout is allowed.
        final Handler handler = new Handler(fragment.mainLooper) {
                @Override
                public void handleMessage(Message inputMessage) {
                    fragment.activity.setSplashVisible(true);

                    LinearLayout topLayout = (LinearLayout)views.get(0);
                    LinearLayout bottomLayout = (LinearLayout)views.get(1);

                    fragment.contentLayout.addView(topLayout);
                    fragment.contentLayout.addView(bottomLayout);

                    // busy has been true since the fragment was built and becomes false only once
                    // both blocks are attached.
                    fragment.busy = false;
                    // Clearing after the views are attached leaves the list empty for reuse; the
                    // views stay attached to contentLayout.
                    views.clear();
                }
            };

        LinearLayout topLayout = new LinearLayout(fragment.activity);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height wrapping the top block's
        // content.
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        topLayout.setPadding(0, fragment.deviceInfo.dpToPx(48), 0, 0);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        LinearLayout bottomLayout = new LinearLayout(fragment.activity);
        // Full height with bottom gravity pushes the footer line toward the bottom of the
        // remaining space, 48 dp above the edge.
        bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        bottomLayout.setPadding(0, 0, 0, fragment.deviceInfo.dpToPx(48));
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        String[] contents = {
                fragment.getString(R.string.app_name),
                fragment.getString(R.string.msg_version) + " " + fragment.deviceInfo.getVersionName(),
                fragment.dateFormatter.getYear() + " - " + fragment.getString(R.string.app_creator)
        };

        // count is the index into contents; it picks both the branch below and the text style in
        // makeTextView.
        int count = 0;
        for (String content : contents) {
            View view;
            switch (count) {
                case 0:
                    view = AboutFragment.makeTextView(fragment, content, count);
                    topLayout.addView(view);
                    break;
                case 1:
                    androidx.appcompat.widget.AppCompatImageView iconView = new androidx.appcompat.widget.AppCompatImageView(fragment.activity);
                    iconView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                    iconView.setImageResource(R.drawable.ic_launcher_foreground);
                    iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Scale is a draw-time transform: the icon draws 1.5 times larger without
                    // changing its measured size in the layout.
                    iconView.setScaleX(1.5f);
                    iconView.setScaleY(1.5f);

                    LinearLayout iconFrame = new LinearLayout(fragment.activity);
                    iconFrame.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                    iconFrame.setBackgroundResource(fragment.backgroundRes);
                    iconFrame.addView(iconView);

                    LinearLayout iconBlock = new LinearLayout(fragment.activity);
                    // The 72 dp above and below separate the icon from the text lines on either
                    // side.
                    iconBlock.setPadding(0, fragment.deviceInfo.dpToPx(72), 0, fragment.deviceInfo.dpToPx(72));
                    iconBlock.setOrientation(LinearLayout.VERTICAL);
                    iconBlock.setGravity(Gravity.CENTER);
                    iconBlock.addView(iconFrame);

                    // The id line is shown only when both strings pass isUsableText and the value
                    // contains the prefix.
                    if (AboutFragment.isUsableText(fragment, fragment.appIdValue)
                        && AboutFragment.isUsableText(fragment, fragment.appIdPrefix)
                        && fragment.appIdValue.contains(fragment.appIdPrefix)) {
                        // substring drops as many leading characters as the prefix has, even if
                        // the prefix occurs later in the value: a 4-character prefix always
                        // removes the first 4 characters.
                        String idFull = fragment.getString(R.string.app_id) + " "
                                + fragment.appIdValue.substring(fragment.appIdPrefix.length());
                        // Passing count 1 gives the id line the same plain style as the version
                        // line that follows it.
                        view = AboutFragment.makeTextView(fragment, idFull, count);
                        topLayout.addView(view);
                    }
                    view = AboutFragment.makeTextView(fragment, content, count);
                    topLayout.addView(view);
                    topLayout.addView(iconBlock);
                    break;
                case 2:
                    bottomLayout.addView(AboutFragment.makeTextView(fragment, content, count));
                    break;
            }
            ++count;
        }

        // Order matters: the handler takes index 0 as the top block and index 1 as the bottom
        // block.
        views.add(topLayout);
        views.add(bottomLayout);

        handler.sendMessage(handler.obtainMessage());
    }
}
