// Stand-in for a sticker handle: a drawable at a corner, with its event.
package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

/**
 * The library's handle extends DrawableSticker; this one is not a sticker.
 */
public class BitmapStickerIcon {
    private final Drawable drawable;
    private final int corner;
    private StickerIconEvent event = new StickerIconEvent() {};

    public BitmapStickerIcon(Drawable drawable, int corner) {
        this.drawable = drawable;
        this.corner = corner;
    }

    public void setIconEvent(StickerIconEvent event) {
        this.event = event;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getCorner() {
        return corner;
    }

    public StickerIconEvent getIconEvent() {
        return event;
    }
}
