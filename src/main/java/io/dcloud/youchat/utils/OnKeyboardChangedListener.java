/*
 * Single-method callback receiving a shown flag, a height, and visible top and bottom bounds.
 */
package io.dcloud.youchat.utils;

public interface OnKeyboardChangedListener {
    void onChange(boolean show , int height, int visibleTop, int visibleBottom);
}
