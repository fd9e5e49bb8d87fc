/*
 * Lets the user take a photo or pick one from the gallery, shrinks it, shows it in the photo view,
 * passes it to the Global application object and then opens SelectedImageActivity with an
 * interstitial shown over the switch. A tap on the photo opens a dialog. Its camera and gallery
 * rows first check the permission set for the running Android version, then launch an intent with
 * request code 111 or 222, and onActivityResult branches on those same codes. The loading dialog
 * shown before the interstitial is closed by the interstitial callbacks, not by the click that
 * opened it.
 */
package com.games.olympics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.IOException;

/**
 * Home screen where the user picks a photo from the camera or the gallery. The chosen bitmap is
 * handed to Global, and SelectedImageActivity only opens once one has been set. Also hosts an adaptive
 * banner and an interstitial.
 */
public class HomeScreen extends Activity {
	TextView titleText;
	TextView subtitleText;
	private InterstitialAd interstitialAd;
	AlertDialog loadingDialog;
	String tempFilePath;
	/**
	 * One request code is used for every permission request, and onRequestPermissionsResult does
	 * not branch on it.
	 */
	int permissionRequestCode = 101;
	/**
	 * Pre-Android 13 set, checked at start-up and before the camera opens; it includes CAMERA, so
	 * on these versions the camera row also asks for storage access.
	 */
	String[] storagePermissions = { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA" };
	/**
	 * Android 13+ set used by the camera row, where READ_MEDIA_IMAGES takes the place of the
	 * storage permissions.
	 */
	String[] mediaPermissions = { "android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA" };
	/**
	 * The gallery reads images only, so it asks for these sets without the camera.
	 */
	String[] galleryStoragePermissions = { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };
	String[] galleryMediaPermissions = { "android.permission.READ_MEDIA_IMAGES" };
	/**
	 * Scaled camera-path bitmap, recycled in onDestroy; the gallery path never assigns it.
	 */
	Bitmap selectedBitmap;
	/**
	 * The camera path reads EXIF data and pixels from this file, and the gallery path stores the
	 * result of FileUtil.fromUri here.
	 */
	File selectedFile;
	/**
	 * Gates the frames button and is set only after a bitmap has reached Global, so while a Glide
	 * load is still running the screen behaves as if nothing were selected.
	 */
	boolean imageSelected = false;
	/**
	 * Created in onResume, which runs before any tap can happen, so the click handlers can rely on
	 * it.
	 */
	StringResolver localizer;
	private AdView bannerAdView;
	FrameLayout adContainer;
	 ImageView photoView;
	 Animation zoomAnimation;
	 TextView gotoFramesText;
	 Global globalApp;

	    /**
	     * The output file is created first and its content URI is passed as EXTRA_OUTPUT, so the
	     * camera app writes the full-size photo to that file instead of returning a thumbnail;
	     * onActivityResult reads it back under request code 111.
	     */
	    private void launchCamera() {
	        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

	        try {
	            // On IOException the assignment is skipped and the field keeps its previous value;
	            // while it is still null, no camera is launched.
	            cameraOutputFile = createImageFile();
	        } catch (IOException ex) {
	        }

	        if (cameraOutputFile != null) {
	            // The authority string must match a FileProvider declared in the manifest,
	            // otherwise getUriForFile throws.
	            Uri photoURI = FileProvider.getUriForFile(this, getResources().getString(R.string.provider_name), cameraOutputFile);
	            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
	            startActivityForResult(cameraIntent, 111);
	        }
	    }

	    private File createImageFile() throws IOException {
	        // createTempFile inserts generated characters between the prefix and the suffix, so
	        // each capture gets a new file in the app's own Pictures directory.
	        File tempFile = File.createTempFile("temp", ".png", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
	        tempFilePath = tempFile.getAbsolutePath();
	        return tempFile;
	    }
		/**
		 * The banner AdView is created and added to its container before loadBannerAd sets its
		 * size and loads it. The interstitial load starts here so one may be ready by the first
		 * tap on the frames button.
		 */
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			setContentView(R.layout.activity_homescreen);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// On Android 13+ the permissions are only requested when a photo is picked.
				hasPermissions(this, mediaPermissions);
			} else if (!hasPermissions(this, storagePermissions)) {
				// Only pre-13 devices are prompted at launch, and the answer is not acted on, so
				// the photo dialog checks again before each action.
				ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
			}
			loadInterstitialAd();
			this.titleText = (TextView) findViewById(R.id.textView);
			this.subtitleText = (TextView) findViewById(R.id.title);
			adContainer = findViewById(R.id.ad_view_container);
			bannerAdView = new AdView(this);
			bannerAdView.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));
			adContainer.addView(bannerAdView);
			// Call the function to load an adaptive banner ad.
			loadBannerAd();

			this.subtitleText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The subtitle view acts as a back button.
					HomeScreen.this.onBackPressed();
				}
			});

            this.globalApp = (Global) getApplication();
            this.photoView = (ImageView) findViewById(R.id.choose_photo);
            this.gotoFramesText = (TextView) findViewById(R.id.tv_goto_frames);

            this.gotoFramesText.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // startActivity comes first, so the loading dialog and the interstitial appear
                    // over the switch. The dialog stays up until an interstitial load,
                    // load-failure, show or show-failure callback closes it.
                    if (imageSelected) {
                    	startActivity(new Intent(getApplicationContext(), SelectedImageActivity.class));
                    	showLoadingDialog(HomeScreen.this);
                    	showInterstitialAd(HomeScreen.this);
                       
                    } else {
                        Toast.makeText(getApplicationContext(), localizer.getString(R.string.select_image), Toast.LENGTH_SHORT).show();
                    }

                }
            });
			
			
	        this.photoView.setOnClickListener(new View.OnClickListener() {

	            public void onClick(View v) {

	                // A new dialog is built on each tap, and each option dismisses it after
	                // acting, whether or not it had to request permission first.
	                final Dialog dialog = new Dialog(HomeScreen.this);

	                dialog.setTitle(localizer.getString(R.string.select_image));
	                dialog.setContentView(R.layout.dialog_layout);

	                TextView galleryTxt = dialog.findViewById(R.id.galleryTxt);
	                galleryTxt.setText(localizer.getString(R.string.gallery));

	                TextView cameraTxt = dialog.findViewById(R.id.cameraTxt);
	                cameraTxt.setText(localizer.getString(R.string.camera));

	                LinearLayout cameraLayout = dialog.findViewById(R.id.camera_text);
	                cameraLayout.setOnClickListener(new View.OnClickListener() {

	                    @Override
	                    public void onClick(View v) {


	                        // When permission is missing, only the request is made;
	                        // onRequestPermissionsResult does not relaunch the camera, so the user
	                        // must tap the row again after granting.
	                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	                            if (!hasPermissions(HomeScreen.this, mediaPermissions)) {
	                                ActivityCompat.requestPermissions(HomeScreen.this, mediaPermissions, permissionRequestCode);
	                            } else {
	                                // Launch the camera to capture an image.
	                                launchCamera();
	                            }
	                        } else {
	                            if (!hasPermissions(HomeScreen.this, storagePermissions)) {
	                                ActivityCompat.requestPermissions(HomeScreen.this, storagePermissions, permissionRequestCode);
	                            } else {
	                                // Launch the camera to capture an image.
	                                launchCamera();
	                            }
	                        }

	                        dialog.dismiss();

	                    }
	                });

	                LinearLayout galleryLayout = dialog.findViewById(R.id.gallery_text);
	                galleryLayout.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        Intent photoPickIntent;

	                        // Same pattern as the camera row, using the image-only sets;
	                        // ACTION_PICK on the external images URI returns the chosen item's
	                        // content URI in the result under code 222.
	                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	                            if (!hasPermissions(HomeScreen.this, galleryMediaPermissions)) {
	                                ActivityCompat.requestPermissions(HomeScreen.this, galleryMediaPermissions, permissionRequestCode);
	                            } else {
	                                photoPickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                                startActivityForResult(photoPickIntent, 222);
	                            }
	                        } else {
	                            if (!hasPermissions(HomeScreen.this, galleryStoragePermissions)) {
	                                ActivityCompat.requestPermissions(HomeScreen.this, galleryStoragePermissions, permissionRequestCode);
	                            } else {
	                                photoPickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                                startActivityForResult(photoPickIntent, 222);
	                            }
	                        }

	                        dialog.dismiss();
	                    }
	                });

	                dialog.show();
	            }
	        });

            // Loads the zoom-in animation and attaches it to the photo view.
            this.zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomin);
            photoView.setAnimation(zoomAnimation);
		}
		
		  @Override
		    protected void onDestroy() {

		        try {
		            // Releases the camera-path bitmap held by this activity and clears the field,
		            // so no later code touches the recycled pixels.
		            if (this.selectedBitmap != null) {
		                this.selectedBitmap.recycle();
		            }
		            this.selectedBitmap = null;
		        } catch (Exception e) {
		            e.printStackTrace();
		        }

		        // System.gc only requests a collection; it does not guarantee that one runs.
		        System.gc();
		        super.onDestroy();
		    }

			@Override
		    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		        // On a cancelled pick the previous selection and flag
		        // stay as they were.
		        if (resultCode == RESULT_OK) {

					Intent intent = new Intent(this, SelectedImageActivity.class);

		            Uri photoData;
		            // Code 111 is the capture started by launchCamera.
		            if (requestCode == 111) {
		                try {

		                    // If the capture file is missing or unreadable, selectedFile keeps its
		                    // earlier value; a null there throws, and the outer catch leaves
		                    // imageSelected unchanged.
		                    if (cameraOutputFile != null && cameraOutputFile.canRead()) {
		                        selectedFile = cameraOutputFile;
		                    }

		                    // Orientation values other than the three rotations, including flips
		                    // and a failed EXIF read, leave rotate at 0.
		                    int rotate = 0;
		                    try {
		                        ExifInterface exif = new ExifInterface(selectedFile.getAbsolutePath());
		                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		                        switch (orientation) {
		                            case ExifInterface.ORIENTATION_ROTATE_270:
		                                rotate = 270;
		                                break;
		                            case ExifInterface.ORIENTATION_ROTATE_180:
		                                rotate = 180;
		                                break;
		                            case ExifInterface.ORIENTATION_ROTATE_90:
		                                rotate = 90;
		                                break;
		                        }
		                    } catch (IOException e) {
		                        e.printStackTrace();
		                    }

		                    // Scales to 400 px wide and keeps the aspect ratio. Example:
		                    // 3000x4000 gives scale 0.1333 and height 533.33,
		                    // truncated to 533. A decode failure returns null, which the outer
		                    // catch absorbs.
		                    this.selectedBitmap = BitmapFactory.decodeFile(selectedFile.getAbsolutePath());
		                    double height = selectedBitmap.getHeight();
		                    double width = selectedBitmap.getWidth();
		                    double scale = 400 / width;
		                    height = height * scale;
		                    this.selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap, 400, (int) height, true);

		                    // Rotation is applied after scaling, so a 3000x4000 photo tagged
		                    // ROTATE_90 becomes 400x533 and then 533x400.
		                    Matrix matrix = new Matrix();
		                    matrix.postRotate(rotate);

		                    // Global and the photo view each receive the result of a separate
		                    // createBitmap call built from the same scaled bitmap and matrix.
		                    globalApp.setSelectedBitmap(Bitmap.createBitmap(this.selectedBitmap, 0, 0, this.selectedBitmap.getWidth(), this.selectedBitmap.getHeight(), matrix, true));
		                    this.photoView.setImageBitmap(Bitmap.createBitmap(this.selectedBitmap, 0, 0, this.selectedBitmap.getWidth(), this.selectedBitmap.getHeight(), matrix, true));

		                    // Set last, so any failure above leaves the flag and the earlier
		                    // Global bitmap as they were.
		                    imageSelected = true;
		                } catch (Exception ex) {
		                    ex.printStackTrace();
		                }
		            } else if (requestCode == 222) {
		                // Code 222 is the gallery pick, and the picked item's URI comes back as
		                // the intent data.
		                photoData = data.getData();
		                try {
		                    // The converted file is stored, but the bitmap that is shown and
		                    // passed on is decoded by Glide straight from the URI.
		                    selectedFile = FileUtil.fromUri(this, photoData);

		                    // Glide asks for a bitmap sized for a 400 by 400 target and decodes it
		                    // asynchronously, so the selection changes only when onResourceReady
		                    // fires; a failed load leaves it untouched.
		                    Glide.with(this)
		                            .load(photoData)
		                            .asBitmap()
		                            .into(new SimpleTarget<Bitmap>(400, 400) {
		                                @Override
		                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
		                                    globalApp.setSelectedBitmap(bitmap);
		                                    photoView.setImageBitmap(bitmap);
		                                    imageSelected = true;
		                                }
		                            });
		                } catch (Exception ex) {
		                    ex.printStackTrace();
		                }
		            }
		        }
		    }

		/**
		 * Only forwards to the superclass, so granting a permission does not resume the camera or
		 * gallery action; that waits for another tap.
		 */
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		/**
		 * Determine the adaptive ad size and load the ad.
		 */
		private void loadBannerAd() {
			AdRequest adRequest = new AdRequest.Builder().build();
			AdSize adSize = getAdSize();
			// Set the adaptive ad size on the ad view.
			bannerAdView.setAdSize(adSize);

			// If the adaptive banner fails, a second AdView from the layout, found by R.id.adView,
			// is made visible and loaded with the max_ad_content_rating extra set to G. The
			// adaptive view itself is not retried.
			bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
					super.onAdFailedToLoad(adError);
					AdView layoutAdView = (AdView) HomeScreen.this.findViewById(R.id.adView);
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
		/**
		 * The width in dp is the screen width in pixels divided by density, then truncated: 1080
		 * px at density 2.75 gives 392.7, so 392. The adaptive size then picks a height for that
		 * width in the current orientation.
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

		/**
		 * Returns true when context or permissions is null, or the array is empty. Stops at the
		 * first permission not granted.
		 */
		public static boolean hasPermissions(Context context, String... permissions) {
			
			if (context != null && permissions != null) {
				for (String permission : permissions) {
					if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
						return false;
					}
				}
			}
			return true;
		}
		
		/**
		 * Holds the capture target between launchCamera and onActivityResult, and keeps its value
		 * after the result is handled.
		 */
		File cameraOutputFile = null;
		
		
		/**
		 * Load failure, dismissal and show failure all call back into this method, and a load
		 * failure retries straight away. After a successful show, the reload waits for dismissal.
		 * Every load outcome also closes the loading dialog, which covers the case where
		 * showInterstitialAd had no ad and began a fresh load.
		 */
		public void loadInterstitialAd() {
			AdRequest adRequest = new AdRequest.Builder().build();
			// load the ad
			InterstitialAd.load(HomeScreen.this, getResources().getString(R.string.inter_id), adRequest, new InterstitialAdLoadCallback() {
				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					// Hide the loading dialog
					dismissLoadingDialog();
					interstitialAd = null;
					loadInterstitialAd();
				}

				@Override
				public void onAdLoaded(InterstitialAd ad) {
					// The 'ad' variable here is the interstitial ad object
					// Hide the loading dialog
					dismissLoadingDialog();

					interstitialAd = ad;
					interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
						@Override
						public void onAdDismissedFullScreenContent() {
							interstitialAd = null;
							loadInterstitialAd();
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							super.onAdFailedToShowFullScreenContent(adError);
							dismissLoadingDialog();
							interstitialAd = null;
							loadInterstitialAd();
						}

						@Override
						public void onAdShowedFullScreenContent() {
							// The reference is dropped as soon as the ad is shown, so a second tap
							// before dismissal starts a new load instead of reshowing this ad.
							dismissLoadingDialog();
							interstitialAd = null;
						}
					});
				}
			});
		}


		/**
		 * With no ad ready, this only starts a load; the ad is not shown when that load completes,
		 * but its callbacks still close the loading dialog.
		 */
		public void showInterstitialAd(Activity activity) {
			if (interstitialAd != null) {
				interstitialAd.show(activity);
			}else {
				loadInterstitialAd();
			}
		}

		/**
		 * Builds a new dialog on each call that cannot be cancelled and replaces the stored
		 * reference, so dismissLoadingDialog only reaches the most recent one.
		 */
		public void showLoadingDialog(Activity activity){
			LayoutInflater layoutInflater = LayoutInflater.from(activity);
			View dialogView = layoutInflater.inflate(R.layout.custom_ad_loader, null);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
			loadingDialog = dialogBuilder.create();
			loadingDialog.setView(dialogView);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
			// Set a transparent background to remove the black bar
			loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			loadingDialog.show();
		}

		/**
		 * Does nothing when no dialog was created or it is already hidden, which is why every ad
		 * callback can call it.
		 */
		public void dismissLoadingDialog() {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.cancel();
			}
		}

		
	    /**
	     * Needs the three text views and localizer to be set, so it runs from onResume, after
	     * onCreate has bound the views.
	     */
	    public void updateTexts(){
	        titleText.setText(localizer.getString(R.string.choose_your_photo));
	        gotoFramesText.setText(localizer.getString(R.string.goto_frames));
	        subtitleText.setText(localizer.getString(R.string.app_name));
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	        // Rebuilt on every resume before the texts are refreshed.
	        localizer = new StringResolver(getApplicationContext());

	        updateTexts();
	    }
}
