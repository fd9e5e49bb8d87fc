package com.games.olympics;

import android.content.Context;
import android.widget.TextView;

/** The editor's text layer, added over the photo and moved by touch. */
public class TextOverlayView extends TextView {
	public TextOverlayView(Context context) {
		super(context);
	}
}
