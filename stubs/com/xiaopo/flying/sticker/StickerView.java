// Stand-in for the sticker view: a FrameLayout drawing stickers over its children.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);
        void onStickerClicked(Sticker sticker);
        void onStickerDeleted(Sticker sticker);
        void onStickerDragFinished(Sticker sticker);
        void onStickerZoomFinished(Sticker sticker);
        void onStickerFlipped(Sticker sticker);
        void onStickerDoubleTapped(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private Sticker selected;
    private BitmapStickerIcon activeIcon;
    private OnStickerOperationListener listener;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        this(context, null);
    }

    /**
     * The library's constructor installs default delete, zoom and flip handles; this view has none
     * until setIcons is called.
     */
    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        radius = 14 * getResources().getDisplayMetrics().density;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /**
     * The library waits for layout before placing a sticker; here a view with no size yet leaves
     * it at the origin unscaled, and the fit never enlarges.
     */
    public void addSticker(Sticker s) {
        stickers.add(s);
        selected = s;
        float w = getWidth(), h = getHeight();
        if (w > 0 && h > 0) {
            float k = Math.min(1f, Math.min(w / s.getWidth(), h / s.getHeight()));
            s.getMatrix().setScale(k, k);
            s.getMatrix().postTranslate((w - s.getWidth() * k) / 2, (h - s.getHeight() * k) / 2);
        }
        if (listener != null) {
            listener.onStickerAdded(s);
        }
        invalidate();
    }

    public void removeAllStickers() {
        stickers.clear();
        selected = null;
        invalidate();
    }

    public void replace(Sticker s) {
        int i = stickers.indexOf(selected);
        if (i >= 0 && s != selected) {
            s.getMatrix().set(selected.getMatrix());
            stickers.set(i, s);
            selected = s;
        }
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return selected;
    }

    /**
     * Returns nothing and tells the listener nothing, whereas the library's removal reports
     * onStickerDeleted.
     */
    public void removeCurrentSticker() {
        stickers.remove(selected);
        selected = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        stickers.forEach(s -> s.draw(canvas));
        if (selected == null) {
            return;
        }
        RectF r = selected.getBounds();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(r, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        int k = (int) (radius * 0.7f);
        for (BitmapStickerIcon icon : icons) {
            float[] p = corner(r, icon.getCorner());
            canvas.drawCircle(p[0], p[1], radius, paint);
            icon.getDrawable().setBounds((int) p[0] - k, (int) p[1] - k, (int) p[0] + k, (int) p[1] + k);
            icon.getDrawable().draw(canvas);
        }
    }

    private static float[] corner(RectF r, int corner) {
        return new float[] {corner % 2 == 0 ? r.left : r.right, corner < 2 ? r.top : r.bottom};
    }

    private BitmapStickerIcon iconAt(float x, float y) {
        if (selected == null) {
            return null;
        }
        RectF r = selected.getBounds();
        for (BitmapStickerIcon icon : icons) {
            float[] p = corner(r, icon.getCorner());
            if (Math.hypot(x - p[0], y - p[1]) < radius * 1.5f) {
                return icon;
            }
        }
        return null;
    }

    private Sticker stickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (iconAt(ev.getX(), ev.getY()) != null || stickerAt(ev.getX(), ev.getY()) != null);
    }

    /**
     * Only one-finger dragging and handle events are handled; the library also pinch-zooms and
     * rotates, and reports clicks and drag ends to the listener, which this view never does.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            activeIcon = iconAt(x, y);
            if (activeIcon != null) {
                activeIcon.getIconEvent().onActionDown(this, ev);
            } else if ((selected = stickerAt(x, y)) == null) {
                invalidate();
                return false;
            }
        } else if (activeIcon != null && action == MotionEvent.ACTION_MOVE) {
            activeIcon.getIconEvent().onActionMove(this, ev);
        } else if (activeIcon != null && action == MotionEvent.ACTION_UP) {
            activeIcon.getIconEvent().onActionUp(this, ev);
        } else if (selected != null && action == MotionEvent.ACTION_MOVE) {
            selected.getMatrix().postTranslate(x - lastX, y - lastY);
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
