package com.games.olympics;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives the strings in the language that SelectLanguage stored under "code" in LangPrefs, or the
 * default strings when none is stored.
 */
public class StringResolver {
	private final Context localized;

	public StringResolver(Context context) {
		String code = context.getSharedPreferences("LangPrefs", Context.MODE_PRIVATE).getString("code", null);
		if (code == null) {
			localized = context;
		} else {
			Configuration config = new Configuration(context.getResources().getConfiguration());
			config.setLocale(new Locale(code));
			localized = context.createConfigurationContext(config);
		}
	}

	public String getString(int id) {
		return localized.getString(id);
	}

	public String resolve(int id) {
		return getString(id);
	}
}
