package com.renlenia.mobileworkshop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers that look at and work the screen as a person does: all windows, dialogs included. */
public final class Screen {
    private Screen() {
    }

    /** Lets the main looper and the app's threads run for the given time. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Back, on the topmost window (a sheet or dialog, else the activity). */
    public static void back() {
        List<View> windows = windows();
        View top = windows.get(windows.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(1500);
    }

    public static List<View> windows() {
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    /** Every visible text, window by window. */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) collect(root, texts, null);
        return texts;
    }

    /** The last shown view whose text is the given one (the topmost window wins). */
    public static View withText(String text) {
        List<View> found = new ArrayList<>();
        for (View root : windows()) collect(root, null, view -> {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) found.add(view);
        });
        if (found.isEmpty()) throw new AssertionError("no \"" + text + "\" on screen: " + texts());
        return found.get(found.size() - 1);
    }

    /** The last shown view with the given id. */
    public static <T extends View> T withId(int id) {
        List<View> found = new ArrayList<>();
        for (View root : windows()) collect(root, null, view -> {
            if (view.getId() == id) found.add(view);
        });
        if (found.isEmpty()) throw new AssertionError("no view 0x" + Integer.toHexString(id) + " on screen: " + texts());
        @SuppressWarnings("unchecked") T view = (T) found.get(found.size() - 1);
        return view;
    }

    /** Types into the last shown input with the given hint. */
    public static void type(String hint, String text) {
        List<View> found = new ArrayList<>();
        for (View root : windows()) collect(root, null, view -> {
            if (view instanceof TextView && ((TextView) view).getHint() != null
                    && hint.contentEquals(((TextView) view).getHint())) found.add(view);
        });
        if (found.isEmpty()) throw new AssertionError("no input \"" + hint + "\" on screen: " + texts());
        ((TextView) found.get(found.size() - 1)).setText(text);
        run(300);
    }

    /** Clicks the view with the given text, or its nearest clickable parent. */
    public static void click(String text) {
        View view = withText(text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        run(1500);
    }

    /** Robolectric draws no frames: draws the windows so that animations such as the drawer's slide run to their end. */
    public static void frames() {
        for (int i = 0; i < 3; i++) {
            run(400);
            for (View root : windows()) {
                if (root.getWidth() > 0 && root.getHeight() > 0)
                    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** Draws every window, in order, into a PNG. */
    public static void shot(String path) {
        List<View> roots = windows();
        View first = roots.get(0);
        Bitmap screen = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void collect(View view, List<String> texts, java.util.function.Consumer<View> visitor) {
        if (!view.isShown()) return;
        if (visitor != null) visitor.accept(view);
        if (texts != null && view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts, visitor);
        }
    }
}
