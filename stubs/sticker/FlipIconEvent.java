// Stand-in for the flip handle event: mirrors the selected sticker.
package sticker;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

public class FlipIconEvent implements IconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        StickerItem s = view.getSelected();
        if (s != null) {
            s.getMatrix().preScale(-1, 1, s.getWidth() / 2f, s.getHeight() / 2f);
        }
    }
}
