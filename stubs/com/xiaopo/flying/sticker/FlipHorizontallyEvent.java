// Stand-in for the flip handle event: mirrors the selected sticker.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class FlipHorizontallyEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        Sticker s = view.getCurrentSticker();
        if (s != null) {
            s.getMatrix().preScale(-1, 1, s.getWidth() / 2f, s.getHeight() / 2f);
        }
    }
}
