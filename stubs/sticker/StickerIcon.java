// Stand-in for a sticker handle: a drawable at a corner, with its event.
package sticker;

import android.graphics.drawable.Drawable;

public class StickerIcon {
    private final Drawable drawable;
    private final int corner;
    private IconEvent event = new IconEvent() {};

    public StickerIcon(Drawable drawable, int corner) {
        this.drawable = drawable;
        this.corner = corner;
    }

    public void setEvent(IconEvent event) {
        this.event = event;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getCorner() {
        return corner;
    }

    public IconEvent getEvent() {
        return event;
    }
}
