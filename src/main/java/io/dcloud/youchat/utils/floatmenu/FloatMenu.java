/*
 * A reusable popup menu. The constructor builds a focusable white PopupWindow around a vertical
 * LinearLayout. items rebuilds one padded TextView row per label, and show places the popup at
 * given coordinates over the activity's decor view. Tapping a row dismisses the popup and passes
 * the row index to whichever listener is set at the moment of the tap.
 */
package io.dcloud.youchat.utils.floatmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.dcloud.youchat.utils.Common;

/**
 * A popup menu shown at a point on the screen, one text row per item.
 */
public class FloatMenu {

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    private final Activity activity;
    private final PopupWindow popupWindow;
    private final LinearLayout container;
    private OnItemClickListener listener;

    public FloatMenu(Activity activity) {
        this.activity = activity;
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        // The final true makes the popup focusable, so it receives key input and the back key
        // closes it.
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // With a background drawable set, a touch outside the popup closes it.
        popupWindow.setOutsideTouchable(true);
    }

    public void items(int itemWidthPx, String[] items) {
        // Clears earlier rows, so calling items again replaces the menu instead of appending to
        // it.
        container.removeAllViews();
        int padding = Common.dip2px(activity, 12);
        for (int i = 0; i < items.length; i++) {
            // Copy of the loop index for the click lambda, which can only capture effectively
            // final values.
            final int position = i;
            TextView item = new TextView(activity);
            item.setText(items[i]);
            item.setTextSize(15);
            item.setTextColor(Color.parseColor("#333333"));
            item.setPadding(padding, padding, padding, padding);
            // Every row gets the same fixed width in px, and the popup wraps to it.
            item.setLayoutParams(new LinearLayout.LayoutParams(itemWidthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 监听器在 show() 之后才设置，所以点击时再读取
            item.setOnClickListener(v -> {
                popupWindow.dismiss();
                if (listener != null) listener.onClick(v, position);
            });
            container.addView(item);
        }
    }

    public void show(Point point) {
        // With TOP | START gravity, x and y are offsets from the top-left of the window.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.START, point.x, point.y);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
