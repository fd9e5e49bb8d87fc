// Stand-in for a sticker handle event.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * The library's interface declares these three methods abstract; this stub gives them empty
 * defaults.
 */
public interface StickerIconEvent {
    default void onActionDown(StickerView view, MotionEvent event) {}

    default void onActionMove(StickerView view, MotionEvent event) {}

    default void onActionUp(StickerView view, MotionEvent event) {}
}
