// Stand-in for the colour chooser: a dialog of colour swatches.
package colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

public class ColorChooserDialog extends Dialog {
    public interface OnColorChosenListener {
        void onColorChosen(int color);
    }

    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, 0xFFFF9800,
        Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA, 0xFF795548};

    public ColorChooserDialog(Context context, int initialColor, OnColorChosenListener listener) {
        super(context);
        int dp = Math.round(context.getResources().getDisplayMetrics().density);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        grid.setUseDefaultMargins(true);
        for (int color : COLORS) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(color);
            swatch.setStroke(color == initialColor ? 5 * dp : dp, color == Color.BLACK ? Color.RED : Color.BLACK);
            View v = new View(context);
            v.setBackground(swatch);
            v.setOnClickListener(view -> {
                listener.onColorChosen(color);
                dismiss();
            });
            grid.addView(v, 44 * dp, 44 * dp);
        }
        setContentView(grid);
    }
}
