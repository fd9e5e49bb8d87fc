/*
 * Shows a single-column list of languages, each row with an English name and a native-script
 * preview, plus an adaptive banner ad. Tapping a row writes the matching language code and a
 * selected flag to the LangPrefs preferences and replaces this screen with HomeScreen. Pressing
 * back writes only the flag and also opens HomeScreen. The three arrays are read by the same
 * position, so they must keep the same length and order.
 */
package com.games.olympics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Language picker. A tap stores the language code in LangPrefs and opens HomeScreen.
 */
public class SelectLanguage extends Activity {

	RecyclerView languageList;
	/**
	 * Index-aligned with languageCodes and languagePreviews: position 11 shows Filipino with the
	 * preview Filipino and stores the code fil.
	 */
	String[] languageNames = { "English", "Afrikaans", "Arabic", "Bengali", "Bulgarian", "Catalan", "Chinese", "Croatian", "Czech", "Danish", "Dutch", "Filipino", "Finnish", "French", "German", "Greek", "Gujarati", "Hindi", "Hungarian", "Indonesian", "Italian", "Japanese", "Javanese", "Kannada", "Korean", "Latin", "Malayalam", "Marathi", "Nepali", "Norwegian", "Persian", "Polish", "Portuguese", "Punjabi", "Romanian", "Russian", "Serbian", "Spanish", "Swedish", "Tamil", "Telugu", "Thai", "Ukrainian", "Urdu", "Vietnamese" };
	
	/**
	 * All entries are two-letter codes except fil.
	 */
	String[] languageCodes = { "en", "af", "ar", "bn", "bg", "ca", "zh", "hr", "cs", "da", "nl", "fil", "fi", "fr", "de", "el", "gu", "hi", "hu", "id", "it", "ja", "jv", "kn", "ko", "la", "ml", "mr", "ne", "no", "fa", "pl", "pt", "pa", "ro", "ru", "sr", "es", "sv", "ta", "te", "th", "uk", "ur", "vi" };
	
	
	String[] languagePreviews = { "English", "Afrikaans", "عربي", "বাংলা", "български", "català", "中國人", "Hrvatski", "čeština", "dansk", "Nederlands", "Filipino", "Suomalainen", "français", "Deutsch", "Ελληνικά", "ગુજરાતી", "हिंदी", "Magyar", "Indonesian", "Italiana", "日本", "basa jawa", "ಕನ್ನಡ", "한국인", "Latinus", "മലയാളം", "मराठी", "नेपाली", "norsk", "فارسی", "Polskie", "português", "ਪੰਜਾਬੀ", "Română", "русский", "Српски", "Española", "svenska", "தமிழ்", "తెలుగు", "ไทย", "український", "اردو", "Tiếng Việt" };
	
	private AdView bannerAdView;
	
	public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

		@Override
		public void onBindViewHolder(LanguageViewHolder holder, int position) {
				
			holder.nameText.setText(languageNames[position]);
			holder.previewText.setText(languagePreviews[position]);
		}

		@Override
		public int getItemCount() {
			// This fixed count matches the 45 entries in each array. Adding a language means
			// changing this number as well; otherwise binding reads past the end of the arrays or
			// rows are dropped.
			return 45;
		}
		
		@Override
		public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lang_item, parent, false);
			return new LanguageViewHolder(view);
		}

		public class LanguageViewHolder extends RecyclerView.ViewHolder {
			
			TextView nameText;
			TextView previewText;
			CardView cardView;
			
			public LanguageViewHolder(View view) {
				
				super(view);
				
				nameText = (TextView) view.findViewById(R.id.language);
				previewText = (TextView) view.findViewById(R.id.langPreview);
				
				cardView = (CardView) view.findViewById(R.id.languageView);
				// The listener reads getAdapterPosition at tap time, so it uses the row's current
				// position rather than the one it had when the holder was created.
				cardView.setOnClickListener(new View.OnClickListener() {
					
						public void onClick(View v) {

							SharedPreferences settings = getSharedPreferences("LangPrefs", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							
							// commit writes synchronously, so the code and flag are stored before
							// HomeScreen starts, and finish removes this screen from the back
							// stack.
							editor.putString("code", languageCodes[getAdapterPosition()]).putBoolean("isSelected", true).commit();
							
							startActivity(new Intent(getApplicationContext(), HomeScreen.class));
							finish();
						}
					});
			}
		}
	}
	/**
	 * Marks a language as chosen without storing a code, so any code LangPrefs already held stays;
	 * HomeScreen is started before super finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(getApplicationContext(), HomeScreen.class));

		SharedPreferences settings = getSharedPreferences("LangPrefs",  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isSelected", true).commit();

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_language);
		
		languageList = (RecyclerView) findViewById(R.id.langList);

		// Create a new ad view.
		FrameLayout adContainerView = (FrameLayout) findViewById(R.id.fl_adplaceholder);
		bannerAdView = new AdView(this);
		bannerAdView.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));
		adContainerView.addView(bannerAdView);
		// Call the function to load an adaptive banner ad.
		loadBannerAd();


		// A grid with one span behaves as a vertical single-column list.
		LinearLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		languageList.setLayoutManager(layoutManager);
		languageList.setAdapter(new LanguageAdapter());
	}

	/**
	 * Same dp width calculation as in HomeScreen: the pixel width divided by density, then
	 * truncated.
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		float adWidthPixels = outMetrics.widthPixels;

		int adWidth = (int) (adWidthPixels / density);
		return AdSize
				.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	private void loadBannerAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		AdSize adSize = getAdSize();
		// Set the adaptive ad size on the ad view.
		bannerAdView.setAdSize(adSize);

		// On failure, the layout's own AdView is shown and loaded with the G content rating extra;
		// the banner created in code is not retried.
		bannerAdView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				super.onAdFailedToLoad(adError);
				AdView layoutAdView = (AdView) SelectLanguage.this.findViewById(R.id.adView);
				layoutAdView.setVisibility(View.VISIBLE);
				// Set extra bundle parameters
				Bundle extras = new Bundle();
				extras.putString("max_ad_content_rating", "G");
				layoutAdView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
		bannerAdView.loadAd(adRequest);
	}
}
