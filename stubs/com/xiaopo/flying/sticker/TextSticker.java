// Stand-in for a text sticker: one line of text in a colour.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws one unwrapped line at 64 pixels; the library wraps text to fit a drawable.
 */
public class TextSticker extends Sticker {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextSticker(String text) {
        this.text = text;
        paint.setTextSize(64);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    @Override
    public int getWidth() {
        return Math.max(1, (int) Math.ceil(paint.measureText(text)));
    }

    @Override
    public int getHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawText(text, 0, -paint.getFontMetrics().ascent, paint);
    }
}
