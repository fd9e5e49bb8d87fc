// Stand-in for a sticker handle event.
package sticker;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

public interface IconEvent {
    default void onActionDown(StickerView view, MotionEvent event) {}

    default void onActionMove(StickerView view, MotionEvent event) {}

    default void onActionUp(StickerView view, MotionEvent event) {}
}
