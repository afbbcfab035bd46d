/*
 * Reports the soft keyboard's height by listening to window insets on the decor view. init
 * installs the listener and setHeightListener supplies the receiver. Each inset pass computes the
 * IME height and calls back only when it differs from the last value reported.
 */
package io.dcloud.youchat.provider;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Watches an activity's window and reports the soft keyboard coming up, with its height in px, and
 * going.
 */
public class KeyBoardHeightProvider implements View.OnApplyWindowInsetsListener {
    private final View decorView;
    private HeightListener listener;
    private int lastHeight = 0;

    public KeyBoardHeightProvider(Activity activity) {
        this.decorView = activity.getWindow().getDecorView();
    }

    public KeyBoardHeightProvider init() {
        decorView.setOnApplyWindowInsetsListener(this);
        return this;
    }

    public KeyBoardHeightProvider setHeightListener(HeightListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // On API 30 and up the IME inset is read directly. Earlier versions take the system-window
        // bottom inset minus the stable bottom inset, clamped at 0, e.g. 900 - 126 = 774.
        int height = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? insets.getInsets(WindowInsets.Type.ime()).bottom
                : Math.max(0, insets.getSystemWindowInsetBottom() - insets.getStableInsetBottom());
        // lastHeight advances only while a listener is set, so a change that happened before
        // setHeightListener is still reported on the next pass.
        if (height != lastHeight && listener != null) {
            lastHeight = height;
            listener.onHeightChanged(height > 0, height);
        }
        // Hands the insets on to the view's own handling instead of consuming them here.
        return v.onApplyWindowInsets(insets);
    }

    public interface HeightListener {
        void onHeightChanged(boolean isShow, int keyBoardHeight);
    }
}
