// Stand-in for the scale handle event: scales the selected sticker about its centre.
package com.xiaopo.flying.sticker;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

public class ZoomIconEvent implements StickerIconEvent {
    private final Matrix start = new Matrix();
    private float cx;
    private float cy;
    private float startDistance;

    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
        Sticker s = view.getCurrentSticker();
        if (s != null) {
            RectF r = s.getBounds();
            cx = r.centerX();
            cy = r.centerY();
            startDistance = (float) Math.hypot(event.getX() - cx, event.getY() - cy);
            start.set(s.getMatrix());
        }
    }

    /**
     * Scales only, with no end report; the library's zoom handle also rotates and reports
     * onStickerZoomFinished on release.
     */
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        Sticker s = view.getCurrentSticker();
        if (s != null && startDistance >= 1) {
            float k = (float) Math.hypot(event.getX() - cx, event.getY() - cy) / startDistance;
            s.getMatrix().set(start);
            s.getMatrix().postScale(k, k, cx, cy);
        }
    }
}
