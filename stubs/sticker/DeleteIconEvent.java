// Stand-in for the delete handle event: removes the selected sticker.
package sticker;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

public class DeleteIconEvent implements IconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.removeSelected();
    }
}
