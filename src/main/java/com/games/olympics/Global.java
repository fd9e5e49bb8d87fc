package com.games.olympics;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Holds what the screens share: the picked photo, the text style of the editor, and the activity
 * an interstitial is being shown over.
 */
public class Global extends Application {
	private Bitmap selectedBitmap;
	private int textColor = Color.BLACK;
	/** Index into SelectedImageActivity.fontFiles, 0..7. */
	private int fontIndex = 0;
	private Activity adActivity;

	public Bitmap getSelectedBitmap() {
		return selectedBitmap;
	}

	public void setSelectedBitmap(Bitmap selectedBitmap) {
		this.selectedBitmap = selectedBitmap;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getFontIndex() {
		return fontIndex;
	}

	public void setFontIndex(int fontIndex) {
		this.fontIndex = fontIndex;
	}

	/** Called just before an interstitial shows over this activity. */
	public void setAdActivity(Activity activity) {
		this.adActivity = activity;
	}

	/** The interstitial has shown or failed to show: forget the activity it was shown over. */
	public void refreshAdState() {
		this.adActivity = null;
	}
}
