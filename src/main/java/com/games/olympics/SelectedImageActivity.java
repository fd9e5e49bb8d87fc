/*
 * A photo editing screen. It shows the bitmap held by the Global application object and lets the
 * user lay a frame over it, apply a colour effect, add drawable stickers and a movable text label,
 * then save or share the composed layout as a PNG in the shared Pictures collection. onCreate
 * wires every frame and effect thumbnail to onClick, reads the starting frame from the "pos"
 * intent extra and sets up the sticker view. Three toggle methods keep at most one of the frame,
 * effect and sticker panels visible. Saving and sharing first check the storage or media-image
 * permission for the running API level. Saving then runs in an AsyncTask behind a progress dialog
 * and ends by showing an interstitial ad if one is loaded.
 */
package com.games.olympics;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import colorpicker.ColorChooserDialog;

import touch.MoveTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SelectedImageActivity extends Activity implements View.OnClickListener {
    /**
     * Asset file names of the selectable fonts. The spinner position and the font index kept in
     * Global both index into this array, so they must stay within its eight entries.
     */
    String[] fontFiles;
    /**
     * Drawable ids of the twenty frames; FrameAdapter takes its item count and thumbnails from
     * this array.
     */
    Integer[] frameDrawables;
    private String savedPath;
    private Uri savedUri;
    private StickerView stickerView;
    StringResolver strings;
    private ImageView frameThumb1;
    private ImageView frameThumb2;
    private ImageView frameThumb3;
    private ImageView frameThumb4;
    private ImageView frameThumb5;
    private ImageView frameThumb6;
    private ImageView frameThumb7;
    private ImageView frameThumb8;
    private ImageView frameThumb9;
    private ImageView frameThumb10;
    private ImageView frameThumb11;
    private ImageView frameThumb12;
    private ImageView frameThumb13;
    private ImageView frameThumb14;
    private ImageView frameThumb15;
    private ImageView frameThumb16;
    private ImageView frameThumb17;
    private ImageView frameThumb18;
    private ImageView frameThumb19;
    private ImageView frameThumb20;
    ImageView effectThumb1, effectThumb2, effectThumb3, effectThumb4,
            effectThumb5,effectThumb6,effectThumb7;
    /**
     * Application object cast to Global, which carries the selected bitmap, the text colour and
     * the font index between this screen and its dialogs. It is assigned in onCreate, so anything
     * that reads it must run after onCreate.
     */
    Global app;
    /**
     * These three flags mirror the visibility of the frame, effect and sticker panels and are
     * always changed together with setVisibility. A flag out of step with its panel would make the
     * next toggle tap do the opposite of what the user sees.
     */
    boolean framesOpen = false;
    boolean effectsOpen = false;
    boolean stickersOpen = false;
    ScrollView framesScroll;
    ScrollView effectsScroll;
    ScrollView stickersScroll;
    /**
     * Layout params for the photo view, created once in onCreate and then mutated by onClick.
     */
    FrameLayout.LayoutParams frameParams;
    ImageEffects imageEffects;
    ImageView photoView;
    ImageView frameOverlay;
    TextOverlayView textOverlay;
    /**
     * Null while no ad is loaded. The load callback sets it, and dismissal or a failed show clears
     * it again.
     */
    public InterstitialAd interstitialAd;
    /**
     * While this is above zero, onBackPressed skips the exit confirmation.
     */
    private int backPressCount = 0;
    FrameLayout textLayer;
    EditText textInput;
    Spinner fontSpinner;
    ImageButton colorButton;
    FrameAdapter frameAdapter;
    /**
     * A new dialog is created for each save in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog saveProgress;
    /**
     * A new dialog is created for each effect in applyEffectWithProgress and cancelled at the end
     * of applyEffect.
     */
    ProgressDialog filterProgress;
    /**
     * The same request code is used for every permission request in this class, and
     * onRequestPermissionsResult acts only on this code.
     */
    int permissionRequestCode = 101;
    /**
     * Requested below API 33; mediaPermissions is used from API 33. The editor takes no photos,
     * so neither set includes CAMERA.
     */
    String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    String[] mediaPermissions = { Manifest.permission.READ_MEDIA_IMAGES };

    /**
     * Fields that need no views are filled here, before onCreate runs, so the font and frame
     * tables are ready when the adapters are built.
     */
    public SelectedImageActivity() {
        fontFiles = new String[]{"1.ttf", "2.ttf", "3.ttf", "4.ttf", "5.ttf", "6.ttf", "7.ttf", "8.ttf"};
        frameDrawables = new Integer[]{R.drawable.frame1, R.drawable.frame2,
                R.drawable.frame3, R.drawable.frame4, R.drawable.frame5, R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9, R.drawable.frame10, R.drawable.frame11, R.drawable.frame12, R.drawable.frame13, R.drawable.frame14, R.drawable.frame15, R.drawable.frame16, R.drawable.frame17, R.drawable.frame18, R.drawable.frame19, R.drawable.frame20};
        this.imageEffects = new ImageEffects();
    }

    /**
     * A null context or null permission array counts as granted, and so does an empty array. Any
     * result other than PERMISSION_GRANTED fails the check.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Method-reference target for the colour button in the text dialog.
     */
    private void onColorButtonClick(View v) {
        showColorPicker();
    }

    /**
     * Calls the superclass directly and not the override, so confirming exit does not open the
     * confirmation dialog again.
     */
    private void onExitConfirmed(DialogInterface d, int which) {
        super.onBackPressed();
    }

    /**
     * Closes only the dialog, so the activity stays open.
     */
    private static void onExitCancelled(DialogInterface d, int which) {
        d.cancel();
    }

    /**
     * Effects 1 to 6 build their bitmap from the original selected bitmap in Global and not from
     * what is on screen, so each one replaces the last; effect3 restores the original unchanged.
     * The arguments for effects 4 to 6 go to ImageEffects as they stand.
     */
    private void applyEffect(int effectId) {
        if (effectId == R.id.effect1) {
            photoView.setImageBitmap(toSepia(app.getSelectedBitmap()));
        } else if (effectId == R.id.effect2) {
            photoView.setImageBitmap(toGrayscale(app.getSelectedBitmap()));
        } else if (effectId == R.id.effect3) {
            photoView.setImageBitmap(app.getSelectedBitmap());
        } else if (effectId == R.id.effect4) {
            photoView.setImageBitmap(imageEffects.adjustTone(app.getSelectedBitmap(), 80));
        } else if (effectId == R.id.effect5) {
            photoView.setImageBitmap(imageEffects.filterChannels(app.getSelectedBitmap(), 255.0, 0, 0));
        } else if (effectId == R.id.effect6) {
            photoView.setImageBitmap(imageEffects.reduceLevels(app.getSelectedBitmap(), 64));
        }else if (effectId == R.id.effect7) {
            // Effect 7 leaves the current bitmap in place and greys it with a view-level colour
            // filter. applyEffectWithProgress clears that filter before the next effect, so it is
            // not applied on top of another effect.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            photoView.setColorFilter(filter);
        }
        // Closes the progress dialog from applyEffectWithProgress. This runs for every id,
        // including one that matched no branch, so the dialog never stays open.
        this.filterProgress.cancel();
    }

    /**
     * applyEffect touches views, so the delayed callback routes it through the UI thread.
     */
    private void applyEffectOnUiThread(int effectId) {
        runOnUiThread(() -> applyEffect(effectId));
    }

    /**
     * Renders the editing layout into a bitmap and writes it as a PNG. From API 29 it goes through
     * a MediaStore insert, and below that to a file under Pictures. The result is a content Uri on
     * the newer path and a file Uri on the older one. Any failure to create the record, open the
     * stream or compress throws IOException.
     */
    public Uri saveImageToGallery() throws IOException {
        Uri imgUri = null;
        FrameLayout sourceLayout = (FrameLayout) findViewById(R.id.rl);
        // The file name comes from the current time in milliseconds, so repeated saves get
        // distinct names unless two fall in the same millisecond.
        String filename = "image" + Calendar.getInstance().getTimeInMillis() + ".png";
        // The layout must already be measured, because a zero width or height makes createBitmap
        // throw.
        Bitmap bmp = Bitmap.createBitmap(sourceLayout.getWidth(), sourceLayout.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the layout with everything inside it, which is the photo and whatever overlays are
        // its children, onto the new bitmap.
        sourceLayout.draw(new Canvas(bmp));
        String landscapeFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + getString(R.string.path_name_landscape);
        savedPath = landscapeFolder + File.separator + filename;
        OutputStream fos = null;
        File imageFile = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + File.separator
                                + getString(R.string.path_name_portrait));
                // insert returns null when the provider cannot create the row; that is turned into
                // an IOException so the caller reports a failed save.
                imgUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (imgUri == null) {
                    throw new IOException("Failed to create new MediaStore record.");
                }
                fos = resolver.openOutputStream(imgUri);
            } else {
                String imagesDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString() +
                        File.separator + getString(R.string.path_name_portrait);
                File file = new File(imagesDir);
                if (!file.exists()) {
                    // mkdir creates only the last directory level. If the folder still cannot be
                    // used, the FileOutputStream below throws FileNotFoundException, which is an
                    // IOException.
                    file.mkdir();
                }
                imageFile = new File(file, filename);
                fos = new FileOutputStream(imageFile);
            }

            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            boolean compressResult = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            if (!compressResult) {
                throw new IOException("Failed to save bitmap.");
            }
            fos.flush();
        } finally {
            // Runs on success and on failure. A failure in close itself propagates as an
            // IOException.
            if (fos != null) {
                fos.close();
            }
        }

        // Files written directly need a media scan to show up in the gallery
        if (imageFile != null) {
            MediaScannerConnection.scanFile(this, new String[]{imageFile.toString()}, null, null);
            // On the older path the returned Uri is a file Uri for the written file, replacing the
            // null that imgUri still holds there.
            imgUri = Uri.fromFile(imageFile);
        }
        return imgUri;

    }




    /**
     * Shows a progress dialog, then applies the effect one second later. The Handler binds to the
     * calling thread's looper, so this must be called on the UI thread.
     */
    void applyEffectWithProgress(int effectId) {
        // Clears the view filter that effect 7 may have left, so the new effect shows without it.
        this.photoView.clearColorFilter();
        this.filterProgress = new ProgressDialog(this);
        this.filterProgress.setTitle(new StringResolver(getApplicationContext()).resolve(R.string.apply_filter));
        this.filterProgress.setMessage(new StringResolver(getApplicationContext()).resolve(R.string.wait));
        this.filterProgress.show();
        // The 1000 ms delay lets the progress dialog appear before the effect work blocks the UI
        // thread.
        new Handler().postDelayed(() -> applyEffectOnUiThread(effectId), 1000L);
    }

    /**
     * Opens the colour chooser with the colour stored in Global. A chosen colour is saved to
     * Global and shown on the dialog's button, but the text overlay takes it only when OK is
     * pressed in addtxt.
     */
    public void showColorPicker() {
        int color = this.app.getTextColor();

        ColorChooserDialog dialog = new ColorChooserDialog(SelectedImageActivity.this, color, new ColorChooserDialog.OnColorChosenListener() {
            @Override
            public void onColorChosen(int color) {
                SelectedImageActivity.this.colorButton.setBackgroundColor(color);
                SelectedImageActivity.this.app.setTextColor(color);
            }
        });
        dialog.show();
    }

    /**
     * Shows the loaded ad after telling Global which activity shows it. If no ad is loaded yet, it
     * starts a load instead, so a later call can show one.
     */
    public void showInterstitialAd(Activity activity) {
        if (this.interstitialAd != null) {
            ((Global) getApplication()).setAdActivity(activity);
            this.interstitialAd.show(activity);
        } else {
            loadInterstitialAd();
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, drawn through a zero-saturation colour
     * matrix. The input bitmap is not changed.
     */
    public Bitmap toGrayscale(Bitmap bitmap) {
        int height = bitmap.getHeight();
        Bitmap bmpGrayscale = Bitmap.createBitmap(bitmap.getWidth(),
                height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Builds a new bitmap of the same size and sets each pixel from the source in the loop below.
     * The source bitmap is only read.
     */
    public Bitmap toSepia(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        Bitmap bmpSepia = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpSepia);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(.3f, .3f, .3f, 1.0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);

        int gray;
        int red;
        // Per pixel, the average of R, G and B becomes blue, red is that average plus 40 and green
        // is the average plus 20, each capped at 255. For example, (100,150,200) averages to 150
        // and becomes (190,170,150), while (250,250,250) becomes (255,255,250).
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int color = bitmap.getPixel(x, y);
                gray = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
                red = gray + 40;
                if (red > 255) {
                    red = 255;
                }
                int green = gray + 20;
                if (green > 255) {
                    green = 255;
                }
                // Color.rgb sets alpha to 255, so pixels that were transparent in the source come
                // out opaque.
                bmpSepia.setPixel(x, y, Color.rgb(red, green, gray));
            }
        }

        return bmpSepia;
    }

    /**
     * Each addStickerN tap builds a new DrawableSticker from ic_sticker_N; the methods differ only in
     * the drawable.
     */
    public void addSticker1(View view) {
        // Each tap adds a new sticker even if the same one is already on the view.
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_1);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker10(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_10);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker11(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_11);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker12(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_12);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker13(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_13);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker14(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_14);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker15(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_15);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker16(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_16);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker17(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_17);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker18(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_18);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker19(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_19);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker2(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_2);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker20(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_20);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker3(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_3);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker4(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_4);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker5(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_5);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker6(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_6);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker7(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_7);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker8(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_8);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    public void addSticker9(View view) {
        Drawable drawable_sticker = ContextCompat.getDrawable(this, R.drawable.ic_sticker_9);
        this.stickerView.addSticker(new DrawableSticker(drawable_sticker));
    }
    /**
     * Opens an untitled, non-cancelable text dialog. The entry field is prefilled with the
     * overlay's current trimmed text. The font spinner, colour button and Cancel/OK buttons are
     * wired here, and OK copies colour, font and text onto the overlay.
     */
    public void addtxt(View view) {
        Dialog custom = new Dialog(this);
        // FEATURE_NO_TITLE must be requested before setContentView. The window background is
        // made transparent.
        custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        custom.setContentView(R.layout.text_custom_dialog);
        custom.setCancelable(false);
        // textInput, fontSpinner and colorButton are fields because the nested listeners and
        // showColorPicker read them after this method returns.
        this.textInput = (EditText) custom.findViewById(R.id.et_view);
        this.textInput.setText(this.textOverlay.getText().toString().trim());
        custom.setTitle(this.strings.resolve(R.string.text_appearance));
        custom.show();
        this.fontSpinner = (Spinner) custom.findViewById(R.id.spinner_text_style);
        this.colorButton = (ImageButton) custom.findViewById(R.id.ibtn_color_text);
        FontSpinnerAdapter fsa = new FontSpinnerAdapter(this, R.layout.spinner_row, this.fontFiles);
        this.fontSpinner.setAdapter(fsa);

        class FontSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
            FontSelectedListener() {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores only the position; the typeface is built from it when OK is pressed.
                SelectedImageActivity.this.app.setFontIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        }

        this.fontSpinner.setOnItemSelectedListener(new FontSelectedListener());
        // The button starts with the colour already stored in Global.
        this.colorButton.setBackgroundColor(this.app.getTextColor());
        ((TextView) custom.findViewById(R.id.color_label)).setText(this.strings.resolve(R.string.color));
        ((TextView) custom.findViewById(R.id.font_label)).setText(this.strings.resolve(R.string.font));
        this.colorButton.setOnClickListener(this::onColorButtonClick);
        Button cancelButton = (Button) custom.findViewById(R.id.btn_cancel);
        cancelButton.setText(this.strings.resolve(R.string.cancel));

        class CancelClick implements android.view.View.OnClickListener {
            CancelClick() {
            }

            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and leaves the overlay as it was.
                custom.dismiss();
            }
        }

        cancelButton.setOnClickListener(new CancelClick());
        Button ok = (Button) custom.findViewById(R.id.btn_ok);
        ok.setText(this.strings.resolve(R.string.ok));

        class OkClick implements android.view.View.OnClickListener {
            OkClick() {
            }

            @Override
            public void onClick(View v) {
                SelectedImageActivity.this.textOverlay.setTextColor(SelectedImageActivity.this.app.getTextColor());
                AssetManager assetManager = SelectedImageActivity.this.getAssets();
                // The typeface is loaded from assets on every OK, using the index stored by the
                // spinner listener.
                Typeface type = Typeface.createFromAsset(assetManager, SelectedImageActivity.this.fontFiles[SelectedImageActivity.this.app.getFontIndex()]);
                SelectedImageActivity.this.textOverlay.setTypeface(type);
                // The text is trimmed, so surrounding spaces never reach the overlay.
                String value = SelectedImageActivity.this.textInput.getText().toString().trim();
                SelectedImageActivity.this.textOverlay.setText(value);
                custom.dismiss();
            }
        }

        ok.setOnClickListener(new OkClick());
        // Size and drag listener are set each time the dialog opens, before the user presses OK or
        // Cancel.
        this.textOverlay.setTextSize(58.0f);
        this.textOverlay.setOnTouchListener(new MoveTouchListener());
    }

    /**
     * Asks for confirmation before leaving. Yes finishes through the superclass, and No keeps the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (this.backPressCount > 0) {
            super.onBackPressed();

            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(new StringResolver(getApplicationContext()).resolve(R.string.exit_msg));
        builder.setTitle(new StringResolver(getApplicationContext()).resolve(R.string.exit));
        // The dialog cannot be dismissed by back or an outside tap, so the user has to pick Yes or
        // No.
        builder.setCancelable(false);
        builder.setPositiveButton(new StringResolver(getApplicationContext()).resolve(R.string.yes), (dialog, which) -> onExitConfirmed(dialog, which));

        class ExitCancelClick implements android.content.DialogInterface.OnClickListener {
            ExitCancelClick() {
            }

            @Override
            public void onClick(DialogInterface d, int which) {
                SelectedImageActivity.onExitCancelled(d, which);
            }
        }

        builder.setNegativeButton(new StringResolver(getApplicationContext()).resolve(R.string.no), new ExitCancelClick());
        builder.create().show();
    }

    /**
     * Handles taps on frame and effect thumbnails. A frame tap sets the overlay drawable and a
     * gravity on the shared frameParams; the values are the Gravity constants 51 top-left, 17
     * center, 53 top-right, 21 right and 19 left, the last two centred vertically. An effect tap
     * starts applyEffectWithProgress.
     */
    @Override
    public void onClick(View view) {
        FrameLayout.LayoutParams frameParams;
        // Only frames 1 to 19 re-apply the layout params to the photo
        boolean updateLayout = true;
        int id = view.getId();
        if (id == R.id.frame1) {
            this.frameOverlay.setImageResource(R.drawable.frame1);
            // This aliases the field, so setting gravity changes the same object the photo view
            // already holds. The change takes effect when setLayoutParams below requests a layout.
            frameParams = this.frameParams;
            frameParams.gravity = 51;
        } else if (id == R.id.frame2) {
            this.frameOverlay.setImageResource(R.drawable.frame2);
            frameParams = this.frameParams;
            frameParams.gravity = 51;
        } else if (id == R.id.frame3) {
            this.frameOverlay.setImageResource(R.drawable.frame3);
            frameParams = this.frameParams;
            frameParams.gravity = 51;
        } else if (id == R.id.frame4) {
            this.frameOverlay.setImageResource(R.drawable.frame4);
            frameParams = this.frameParams;
            frameParams.gravity = 17;
        } else if (id == R.id.frame5) {
            this.frameOverlay.setImageResource(R.drawable.frame5);
            frameParams = this.frameParams;
            frameParams.gravity = 53;
        } else if (id == R.id.frame6) {
            this.frameOverlay.setImageResource(R.drawable.frame6);
            frameParams = this.frameParams;
            frameParams.gravity = 53;
        } else if (id == R.id.frame7) {
            this.frameOverlay.setImageResource(R.drawable.frame7);
            frameParams = this.frameParams;
            frameParams.gravity = 51;
        } else if (id == R.id.frame8) {
            this.frameOverlay.setImageResource(R.drawable.frame8);
            frameParams = this.frameParams;
            frameParams.gravity = 51;
        } else if (id == R.id.frame9) {
            this.frameOverlay.setImageResource(R.drawable.frame9);
            frameParams = this.frameParams;
            frameParams.gravity = 53;
        } else if (id == R.id.frame10) {
            this.frameOverlay.setImageResource(R.drawable.frame10);
            frameParams = this.frameParams;
            frameParams.gravity = 51;
        } else if (id == R.id.frame11) {
            this.frameOverlay.setImageResource(R.drawable.frame11);
            frameParams = this.frameParams;
            frameParams.gravity = 53;
        } else if (id == R.id.frame12) {
            this.frameOverlay.setImageResource(R.drawable.frame12);
            frameParams = this.frameParams;
            frameParams.gravity = 53;
        } else if (id == R.id.frame13) {
            this.frameOverlay.setImageResource(R.drawable.frame13);
            frameParams = this.frameParams;
            frameParams.gravity = 51;
        } else if (id == R.id.frame14) {
            this.frameOverlay.setImageResource(R.drawable.frame14);
            frameParams = this.frameParams;
            frameParams.gravity = 53;
        } else if (id == R.id.frame15) {
            this.frameOverlay.setImageResource(R.drawable.frame15);
            frameParams = this.frameParams;
            frameParams.gravity = 21;
        }
        else if (id == R.id.frame16) {
            this.frameOverlay.setImageResource(R.drawable.frame16);
            frameParams = this.frameParams;
            frameParams.gravity = 19;
        }
        else if (id == R.id.frame17) {
            this.frameOverlay.setImageResource(R.drawable.frame17);
            frameParams = this.frameParams;
            frameParams.gravity = 51;
        }
        else if (id == R.id.frame18) {
            this.frameOverlay.setImageResource(R.drawable.frame18);
            frameParams = this.frameParams;
            frameParams.gravity = 19;
        }
        else if (id == R.id.frame19) {
            this.frameOverlay.setImageResource(R.drawable.frame19);
            frameParams = this.frameParams;
            frameParams.gravity = 51;
        }
        else if (id == R.id.frame20) {
            this.frameOverlay.setImageResource(R.drawable.frame20);
            frameParams = this.frameParams;
            frameParams.gravity = 51;
            updateLayout = false;
        } else {
            updateLayout = false;
            // Ids that are neither frames nor effects only reach the panel-closing code below.
            if (id == R.id.effect1 || id == R.id.effect2 || id == R.id.effect3 || id == R.id.effect4 || id == R.id.effect5 || id == R.id.effect6 || id == R.id.effect7) {
                applyEffectWithProgress(view.getId());
            }
        }
        if (updateLayout) {
            this.photoView.setLayoutParams(this.frameParams);
        }
        // Any frame or effect tap closes the frame and effect panels, but the
        // sticker panel stays as it is.
        if (this.framesOpen) {
            this.framesOpen = false;
            this.framesScroll.setVisibility(View.GONE);
        }
        if (this.effectsOpen) {
            this.effectsOpen = false;
            this.effectsScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Requests permissions for the API level, starts an ad load, hides all panels, sets up sticker
     * icons and thumbnail listeners, shows the selected bitmap, and applies the frame given by the
     * "pos" extra.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_image);
        this.strings = new StringResolver(getApplicationContext());

        // The request does not block. onCreate continues, and the answer reaches
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissions(this, mediaPermissions)) {
                ActivityCompat.requestPermissions(this, mediaPermissions, permissionRequestCode);
            }
        } else {
            if (!hasPermissions(this, storagePermissions)) {
                ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
            }
        }

        loadInterstitialAd();
        this.framesScroll = (ScrollView) findViewById(R.id.frames_scroll);
        this.effectsScroll = (ScrollView) findViewById(R.id.effects_scroll);
        this.stickersScroll = (ScrollView) findViewById(R.id.stickers_scroll);
        this.framesScroll.setVisibility(View.GONE);
        this.effectsScroll.setVisibility(View.GONE);
        this.stickersScroll.setVisibility(View.GONE);
        LinearLayout framesSelectLayout = (LinearLayout) findViewById(R.id.frames_select);
        // The frame selection row is shown only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            framesSelectLayout.setVisibility(View.VISIBLE);
        } else {
            framesSelectLayout.setVisibility(View.GONE);
        }

        stickerView = findViewById(R.id.sticker_view);
        // Each icon pairs a drawable and a position code with the event it triggers, and setIcons
        // gives the sticker view these three icons.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon scaleIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), 3);
        scaleIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        stickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon, flipIcon));

        // All twenty frame thumbnails and the seven effect thumbnails below send their taps to
        // onClick.
        this.frameThumb1 = (ImageView) findViewById(R.id.frame1);
        this.frameThumb2 = (ImageView) findViewById(R.id.frame2);
        this.frameThumb3 = (ImageView) findViewById(R.id.frame3);
        this.frameThumb4 = (ImageView) findViewById(R.id.frame4);
        this.frameThumb5 = (ImageView) findViewById(R.id.frame5);
        this.frameThumb6 = (ImageView) findViewById(R.id.frame6);
        this.frameThumb7 = (ImageView) findViewById(R.id.frame7);
        this.frameThumb8 = (ImageView) findViewById(R.id.frame8);
        this.frameThumb9 = (ImageView) findViewById(R.id.frame9);
        this.frameThumb10 = (ImageView) findViewById(R.id.frame10);
        this.frameThumb11 = (ImageView) findViewById(R.id.frame11);
        this.frameThumb12 = (ImageView) findViewById(R.id.frame12);
        this.frameThumb13 = (ImageView) findViewById(R.id.frame13);
        this.frameThumb14 = (ImageView) findViewById(R.id.frame14);
        this.frameThumb15 = (ImageView) findViewById(R.id.frame15);
        this.frameThumb16 = (ImageView) findViewById(R.id.frame16);
        this.frameThumb17 = (ImageView) findViewById(R.id.frame17);
        this.frameThumb18 = (ImageView) findViewById(R.id.frame18);
        this.frameThumb19 = (ImageView) findViewById(R.id.frame19);
        this.frameThumb20 = (ImageView) findViewById(R.id.frame20);
        this.frameThumb1.setOnClickListener(this);
        this.frameThumb2.setOnClickListener(this);
        this.frameThumb3.setOnClickListener(this);
        this.frameThumb4.setOnClickListener(this);
        this.frameThumb5.setOnClickListener(this);
        this.frameThumb6.setOnClickListener(this);
        this.frameThumb7.setOnClickListener(this);
        this.frameThumb8.setOnClickListener(this);
        this.frameThumb9.setOnClickListener(this);
        this.frameThumb10.setOnClickListener(this);
        this.frameThumb11.setOnClickListener(this);
        this.frameThumb12.setOnClickListener(this);
        this.frameThumb13.setOnClickListener(this);
        this.frameThumb14.setOnClickListener(this);
        this.frameThumb15.setOnClickListener(this);
        this.frameThumb16.setOnClickListener(this);
        this.frameThumb17.setOnClickListener(this);
        this.frameThumb18.setOnClickListener(this);
        this.frameThumb19.setOnClickListener(this);
        this.frameThumb20.setOnClickListener(this);
        this.effectThumb1 = (ImageView) findViewById(R.id.effect1);
        this.effectThumb2 = (ImageView) findViewById(R.id.effect2);
        this.effectThumb3 = (ImageView) findViewById(R.id.effect3);
        this.effectThumb4 = (ImageView) findViewById(R.id.effect4);
        this.effectThumb5 = (ImageView) findViewById(R.id.effect5);
        this.effectThumb6 = (ImageView) findViewById(R.id.effect6);
        this.effectThumb7 = (ImageView) findViewById(R.id.effect7);
        this.effectThumb1.setOnClickListener(this);
        this.effectThumb2.setOnClickListener(this);
        this.effectThumb3.setOnClickListener(this);
        this.effectThumb4.setOnClickListener(this);
        this.effectThumb5.setOnClickListener(this);
        this.effectThumb6.setOnClickListener(this);
        this.effectThumb7.setOnClickListener(this);
        this.frameAdapter = new FrameAdapter(this);
        // The text overlay is built in code and added to the frame_txt layer; addtxt later
        // configures it.
        this.textOverlay = new TextOverlayView(getApplicationContext());
        this.textLayer = (FrameLayout) findViewById(R.id.frame_txt);
        this.textLayer.addView(this.textOverlay);
        this.frameOverlay = (ImageView) findViewById(R.id.imageview_id);
        this.photoView = (ImageView) findViewById(R.id.iv_mov);
        // app must be set before the next line, which reads the selected bitmap from it.
        this.app = (Global) getApplication();
        this.photoView.setImageBitmap(this.app.getSelectedBitmap());
        // Lets the user drag the photo.
        this.photoView.setOnTouchListener(new MoveTouchListener());
        // This single WRAP_CONTENT instance is shared with onClick. Its margins of
        // 20/10/20/10 px persist for every frame, and only its gravity changes.
        this.frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.frameParams.setMargins(20, 10, 20, 10);
        // Defaults to 0 when the extra is missing. A value matching no frame id leaves the overlay
        // with its layout drawable and frameParams with its constructor gravity.
        int pos = getIntent().getIntExtra("pos", 0);
        // This table sets its gravities separately from the one in onClick, so a change to one
        // does not carry over to the other.
        if (pos == R.id.frame1) {
            this.frameOverlay.setImageResource(R.drawable.frame1);
            this.frameParams.gravity = 51;
        } else if (pos == R.id.frame2) {
            this.frameOverlay.setImageResource(R.drawable.frame2);
            this.frameParams.gravity = 51;
        } else if (pos == R.id.frame3) {
            this.frameOverlay.setImageResource(R.drawable.frame3);
            this.frameParams.gravity = 51;
        } else if (pos == R.id.frame4) {
            this.frameOverlay.setImageResource(R.drawable.frame4);
            this.frameParams.gravity = 17;
        } else if (pos == R.id.frame5) {
            this.frameOverlay.setImageResource(R.drawable.frame5);
            this.frameParams.gravity = 53;
        } else if (pos == R.id.frame6) {
            this.frameOverlay.setImageResource(R.drawable.frame6);
            this.frameParams.gravity = 53;
        } else if (pos == R.id.frame7) {
            this.frameOverlay.setImageResource(R.drawable.frame7);
            this.frameParams.gravity = 19;
        } else if (pos == R.id.frame8) {
            this.frameOverlay.setImageResource(R.drawable.frame8);
            this.frameParams.gravity = 51;
        } else if (pos == R.id.frame9) {
            this.frameOverlay.setImageResource(R.drawable.frame9);
            this.frameParams.gravity = 53;
        } else if (pos == R.id.frame10) {
            this.frameOverlay.setImageResource(R.drawable.frame10);
            this.frameParams.gravity = 51;
        } else if (pos == R.id.frame11) {
            this.frameOverlay.setImageResource(R.drawable.frame11);
            this.frameParams.gravity = 53;
        } else if (pos == R.id.frame12) {
            this.frameOverlay.setImageResource(R.drawable.frame12);
            this.frameParams.gravity = 53;
        }
        else if (pos == R.id.frame13) {
            this.frameOverlay.setImageResource(R.drawable.frame13);
            this.frameParams.gravity = 51;
        }
        else if (pos == R.id.frame14) {
            this.frameOverlay.setImageResource(R.drawable.frame14);
            this.frameParams.gravity = 53;
        }
        else if (pos == R.id.frame15) {
            this.frameOverlay.setImageResource(R.drawable.frame15);
            this.frameParams.gravity = 53;
        }
        else if (pos == R.id.frame16) {
            this.frameOverlay.setImageResource(R.drawable.frame16);
            this.frameParams.gravity = 19;
        }
        else if (pos == R.id.frame17) {
            this.frameOverlay.setImageResource(R.drawable.frame17);
            this.frameParams.gravity = 19;
        }
        else if (pos == R.id.frame18) {
            this.frameOverlay.setImageResource(R.drawable.frame18);
            this.frameParams.gravity = 19;
        }
        else if (pos == R.id.frame19) {
            this.frameOverlay.setImageResource(R.drawable.frame19);
            this.frameParams.gravity = 51;
        }
        else if (pos == R.id.frame20) {
            this.frameOverlay.setImageResource(R.drawable.frame20);
            this.frameParams.gravity = 51;
        }
        // The photo view takes the shared params here, so later changes by onClick act on the same
        // object.
        this.photoView.setLayoutParams(this.frameParams);
        stickerView.removeAllStickers();
        // Only the first callback does anything. For a TextSticker it sets the colour to red,
        // passes the sticker back to stickerView and redraws; every other sticker type is left
        // alone.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    TextSticker textSticker = (TextSticker) sticker;
                    textSticker.setTextColor(Color.RED);
                    stickerView.replace(sticker);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerClicked(Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {

            }
        });
    }

    /**
     * System.gc only asks for a collection, and the VM may ignore it.
     */
    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    /**
     * When the request is denied, a non-cancelable dialog offers to open the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results of any other request are ignored here.
        if (requestCode != permissionRequestCode) {
            return;
        }
        // Only the first result is checked. For the storage pair that is the read permission, and
        // an empty array, as from an interrupted request, also counts as denied.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this).setTitle(R.string.permissions_required).setMessage(R.string.denied_permission).setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system app-details screen for this package, where the user can
                    // grant the permission by hand.
                    Intent myAppSettings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", SelectedImageActivity.this.getPackageName(), null));
                    myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SelectedImageActivity.this.startActivity(myAppSettings);
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setCancelable(false).create().show();
        }
    }

    /**
     * When permission is missing, this requests it and returns without saving, so the user must
     * tap Save again after granting it.
     */
    public void save(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissions(this, mediaPermissions)) {
                ActivityCompat.requestPermissions(this, mediaPermissions, permissionRequestCode);
                return;
            }
        } else {
            if (!hasPermissions(this, storagePermissions)) {
                ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
                return;
            }
        }
        saveImageAsync();
    }

    /**
     * Toggles the sticker panel. Opening it hides the other two panels and clears their flags.
     */
    public void selectSticker(View view) {
        if (this.stickersOpen) {
            this.stickersScroll.setVisibility(View.GONE);
            this.stickersOpen = false;
        } else {
            this.stickersScroll.setVisibility(View.VISIBLE);
            this.effectsScroll.setVisibility(View.GONE);
            this.framesScroll.setVisibility(View.GONE);
            this.effectsOpen = false;
            this.framesOpen = false;
            this.stickersOpen = true;
        }
    }

    /**
     * Toggles the effect panel in the same way as selectSticker.
     */
    public void selecteffect(View view) {
        if (this.effectsOpen) {
            this.effectsScroll.setVisibility(View.GONE);
            this.effectsOpen = false;
        } else {
            this.effectsScroll.setVisibility(View.VISIBLE);
            this.framesScroll.setVisibility(View.GONE);
            this.stickersScroll.setVisibility(View.GONE);
            this.stickersOpen = false;
            this.framesOpen = false;
            this.effectsOpen = true;
        }
    }

    /**
     * Toggles the frame panel in the same way as selectSticker.
     */
    public void selectframe(View view) {
        if (this.framesOpen) {
            this.framesOpen = false;
            this.framesScroll.setVisibility(View.GONE);
            return;
        }
        this.framesScroll.setVisibility(View.VISIBLE);
        this.effectsScroll.setVisibility(View.GONE);
        this.stickersScroll.setVisibility(View.GONE);
        this.effectsOpen = false;
        this.framesOpen = true;
        this.stickersOpen = false;
    }

    /**
     * Uses the same permission gate as save, then saves the image on the UI thread and offers the
     * resulting Uri to a share chooser. A save failure shows a toast and no chooser.
     */
    public void share(View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissions(this, mediaPermissions)) {
                ActivityCompat.requestPermissions(this, mediaPermissions, permissionRequestCode);
                return;
            }
        } else {
            if (!hasPermissions(this, storagePermissions)) {
                ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
                return;
            }
        }
        try {
            // Each share writes a new image, because saveImageToGallery always creates a new file
            // name.
            Uri photoURI = saveImageToGallery();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // FLAG_ACTIVITY_NEW_TASK is set with setFlags, which replaces any flags already on the
            // intent, and the read grant is added after it.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/jpg");
            // The chooser title is a fixed English string and is not taken from the resources.
            Intent choose = Intent.createChooser(shareIntent, "Share File");
            // Each app that can handle the chooser gets read and write access
            // to the Uri, in addition to the intent flag.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(choose, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                grantUriPermission(resolveInfo.activityInfo.packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivity(choose);
        } catch (IOException e1) {
            e1.printStackTrace();
            Toast.makeText(this, this.strings.resolve(R.string.image_not_saved), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests an interstitial for the ad unit id in resources. The callback stores the ad and
     * attaches a content callback that drops it after use and reloads.
     */
    public void loadInterstitialAd() {
        InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load leaves no ad, so the next showInterstitialAd call starts another
                // load.
                SelectedImageActivity.this.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                SelectedImageActivity.this.interstitialAd = interstitialAd;
                SelectedImageActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    // Tells Global that an ad went full screen, through refreshAdState.
                    @Override
                    public void onAdShowedFullScreenContent() {
                        ((Global) SelectedImageActivity.this.getApplication()).refreshAdState();
                    }

                    // Each ad is shown once. After dismissal it is dropped and a new one is
                    // requested for the next save.
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        SelectedImageActivity.this.interstitialAd = null;
                        SelectedImageActivity.this.loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show also drops the ad and loads a new one, so
                        // showInterstitialAd never reuses an ad that failed.
                        SelectedImageActivity.this.interstitialAd = null;
                        ((Global) SelectedImageActivity.this.getApplication()).refreshAdState();
                        SelectedImageActivity.this.loadInterstitialAd();
                    }

                    @Override
                    public void onAdImpression() {

                    }

                    @Override
                    public void onAdClicked() {

                    }
                });
            }
        };
        InterstitialAd.load(this,  getString(R.string.inter_id), new AdRequest.Builder().build(), interstitialAdLoadCallback);
    }

    /**
     * Saves the layout in an AsyncTask. onPreExecute shows a blocking progress dialog,
     * doInBackground calls saveImageToGallery, and onPostExecute closes the dialog, tries to show
     * an ad and toasts the outcome.
     */
    public void saveImageAsync() {
        class SaveTask extends AsyncTask<String, String, String> {
            /**
             * Runs off the UI thread. It returns null after a successful save, and the
             * IOException's message after a failed one.
             */
            @Override
            protected String doInBackground(String... params) {
                try {
                    // The returned Uri is kept in savedUri.
                    SelectedImageActivity.this.savedUri = SelectedImageActivity.this.saveImageToGallery();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return String.valueOf(e1.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(String statusCode) {
                super.onPostExecute(statusCode);
                // The dialog is made cancelable again and then dismissed.
                SelectedImageActivity.this.saveProgress.setCancelable(true);
                SelectedImageActivity.this.saveProgress.dismiss();
                // onPostExecute already runs on the UI thread, so this Runnable runs at once.
                SelectedImageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An ad is offered after every save, successful or not.
                        SelectedImageActivity.this.showInterstitialAd(SelectedImageActivity.this);
                        // The toast tells whether the save succeeded.
                        Toast.makeText(SelectedImageActivity.this, SelectedImageActivity.this.strings.resolve(statusCode == null ? R.string.image_saved_sd_card : R.string.image_not_saved), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so
                // the user cannot leave it during the save.
                SelectedImageActivity.this.saveProgress = new ProgressDialog(SelectedImageActivity.this);
                SelectedImageActivity.this.saveProgress.setMessage(SelectedImageActivity.this.strings.resolve(R.string.saving_image));
                SelectedImageActivity.this.saveProgress.setCancelable(false);
                SelectedImageActivity.this.saveProgress.show();
            }
        }

        new SaveTask().execute("");
    }

    /**
     * Spinner adapter over the font file names that shows each row in its own font.
     */
    public class FontSpinnerAdapter extends ArrayAdapter<String> {
        public FontSpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        /**
         * Inflates a new row on every call and ignores convertView. It shows the same sample word,
         * set in the typeface loaded from the font file at this position.
         */
        public View buildRowView(int position, View convertView, ViewGroup parent) {
            View spinnerItemRow = SelectedImageActivity.this.getLayoutInflater().inflate(R.layout.spinner_row, parent, false);
            TextView textView = spinnerItemRow.findViewById(R.id.textView1);
            textView.setText("Autumn");
            textView.setTypeface(Typeface.createFromAsset(SelectedImageActivity.this.getAssets(), SelectedImageActivity.this.fontFiles[position]));
            return spinnerItemRow;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildRowView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildRowView(position, convertView, parent);
        }
    }

    /**
     * Adapter over frameDrawables that gives each frame a 200 by 200 px thumbnail loaded with
     * Glide, on the gallery item background read from the theme.
     */
    public class FrameAdapter extends BaseAdapter {
        /**
         * Holds the most recently created thumbnail view, which getView only uses while building
         * that view.
         */
        private ImageView thumbView;
        private final Activity activity;
        int backgroundResId;

        /**
         * View holder stored as the tag of each thumbnail, so a recycled view gives back its
         * ImageView without a search.
         */
        private class ThumbHolder {
            ImageView thumb;

            private ThumbHolder() {
            }
        }

        public FrameAdapter(Activity activity) {
            this.activity = activity;
            // Reads galleryItemBackground from the FrameThumb styleable and recycles the
            // TypedArray at once, as TypedArray requires. The second argument of getResourceId is
            // used when the attribute is not set.
            TypedArray attributes = SelectedImageActivity.this.obtainStyledAttributes(R.styleable.FrameThumb);
            this.backgroundResId = attributes.getResourceId(R.styleable.FrameThumb_android_galleryItemBackground, 1);
            attributes.recycle();
        }

        @Override
        public int getCount() {
            // Twenty items, one for each entry of frameDrawables.
            return SelectedImageActivity.this.frameDrawables.length;
        }

        @Override
        public Object getItem(int position) {
            // Items carry no data object or id, and callers get the frame from the tapped
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ThumbHolder holder;
            if (view == null) {
                holder = new ThumbHolder();
                this.thumbView = new ImageView(this.activity);
                this.thumbView.setPadding(3, 3, 3, 3);
                holder.thumb = this.thumbView;
                this.thumbView.setTag(holder);
            } else {
                holder = (ThumbHolder) view.getTag();
            }
            // Glide loads the drawable id into the thumbnail and does not block getView.
            Glide.with(this.activity).load(SelectedImageActivity.this.frameDrawables[position]).into(holder.thumb);
            holder.thumb.setScaleType(ImageView.ScaleType.FIT_XY);
            // Gallery.LayoutParams fixes each thumbnail at 200 by 200 pixels, and FIT_XY stretches
            // the frame to fill it.
            holder.thumb.setLayoutParams(new Gallery.LayoutParams(200, 200));
            holder.thumb.setBackgroundResource(this.backgroundResId);
            return holder.thumb;
        }
    }
}
