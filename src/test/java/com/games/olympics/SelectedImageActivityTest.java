/*
 * Runs SelectedImageActivity under Robolectric on a 200×200 photo placed in Global and drives it
 * through its row of labelled buttons, found by their English text. The tests cover dragging,
 * panel toggling, frames, effects, stickers and the text dialog. They also cover saving and
 * sharing through a registered MediaStore output stream, the exit question and the permission
 * flow. Permission requests are answered by handing back the result intent that requestPermissions
 * starts, so the activity gets its callback as on a device.
 */
package com.games.olympics;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectedImageActivityTest {
    private static final int PHOTO = Color.rgb(200, 100, 60);
    private final Global app = (Global) RuntimeEnvironment.getApplication();
    /**
     * The URI the first MediaStore insert is expected to return; the stream registered for it
     * receives what save and share write.
     */
    private final Uri written = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
    private SelectedImageActivity activity;

    /**
     * The near-white pixel at (0, 0) lets the effect test check the bright end, where red and
     * green end at 255; the photo goes into Global before setup, as the activity shows it right
     * after being built.
     */
    private SelectedImageActivity start(boolean granted) {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        photo.setPixel(0, 0, Color.rgb(250, 250, 250));
        app.setSelectedBitmap(photo);
        if (granted) shadowOf(app).grantPermissions(READ_MEDIA_IMAGES);
        return activity = Robolectric.buildActivity(SelectedImageActivity.class).setup().get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Every child of the row is cast to TextView, so the row may hold text views only; a label
     * that matches nothing is skipped.
     */
    private void tap(String label) {
        ViewGroup row = view(R.id.frames_select);
        for (int i = 0; i < row.getChildCount(); i++)
            if (((TextView) row.getChildAt(i)).getText().equals(label)) row.getChildAt(i).performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private boolean shows(ImageView view, int drawable) {
        // sameAs compares size, config and pixels, so the drawable must be shown exactly as
        // decoded from resources.
        return bitmapOf(view).sameAs(BitmapFactory.decodeResource(activity.getResources(), drawable));
    }

    private boolean visible(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private TextView overlay() {
        return (TextView) ((ViewGroup) view(R.id.frame_txt)).getChildAt(0);
    }

    private ByteArrayOutputStream mediaStoreOutput() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(written, out);
        return out;
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void addFirstSticker() {
        tap("Sticker");
        ((ViewGroup) ((ViewGroup) view(R.id.stickers_scroll)).getChildAt(0)).getChildAt(0).performClick();
    }

    private static void pickBlue(Dialog textDialog) {
        textDialog.findViewById(R.id.ibtn_color_text).performClick();
        // The colour picker is the newest dialog; its content view's first child holds the
        // swatches, and the ninth is the one the tests expect to be pure blue.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        swatches.getChildAt(8).performClick();
    }

    private Dialog openTextDialog(String text) {
        tap("Text");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_view)).setText(text);
        return dialog;
    }

    @Test
    public void showsThePhotoAndADragMovesIt() {
        start(true);
        ImageView photo = view(R.id.iv_mov);
        assertSame(app.getSelectedBitmap(), bitmapOf(photo));
        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(photo, MotionEvent.ACTION_MOVE, 40, 25);
        touch(photo, MotionEvent.ACTION_UP, 40, 25);
        // The photo moves by the finger's travel: from (10, 10) to (40, 25) is 30 right and 15
        // down.
        assertEquals(30, photo.getTranslationX(), 0);
        assertEquals(15, photo.getTranslationY(), 0);
    }

    @Test
    public void panelsOpenOneAtATimeAndAFrameGoesOverThePhoto() {
        start(true);
        int frames = R.id.frames_scroll, effects = R.id.effects_scroll, stickers = R.id.stickers_scroll;
        // open[i] is the panel expected visible after taps[i], 0 meaning none: another label
        // switches panels, and the open one's label closes it, as at steps 7, 9 and 11.
        String[] taps = {"Frame", "Effect", "Frame", "Sticker", "Effect", "Sticker", "Frame", "Frame", "Sticker", "Sticker", "Effect", "Effect", "Frame"};
        int[] open = {frames, effects, frames, stickers, effects, stickers, frames, 0, stickers, 0, effects, 0, frames};
        for (int i = 0; i < taps.length; i++) {
            tap(taps[i]);
            for (int panel : new int[] {frames, effects, stickers}) assertEquals(taps[i] + i, panel == open[i], visible(panel));
        }
        view(R.id.frame3).performClick();
        assertTrue(shows(view(R.id.imageview_id), R.drawable.frame3));
        assertFalse(visible(R.id.frames_scroll));
    }

    @Test
    public void frame20ChangesTheOverlayButLeavesThePhotoWhereItWas() {
        start(true);
        ImageView photo = view(R.id.iv_mov);
        view(R.id.frame4).performClick();
        idle();
        // After frame4 the 200-pixel photo sits centred; frame20 must leave that left edge in
        // place, while frame19 puts it at 20.
        assertEquals((view(R.id.rl).getWidth() - 200) / 2, photo.getLeft());
        int centred = photo.getLeft();
        view(R.id.frame20).performClick();
        idle();
        assertTrue(shows(view(R.id.imageview_id), R.drawable.frame20));
        assertEquals(centred, photo.getLeft());
        view(R.id.frame19).performClick();
        idle();
        assertEquals(20, photo.getLeft());
    }

    private int effect(int id) {
        tap("Effect");
        view(id).performClick();
        // idleFor advances the main looper's clock by one second, so work posted with a delay also
        // runs before the pixel is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(visible(R.id.effects_scroll));
        return bitmapOf(view(R.id.iv_mov)).getPixel(1, 1);
    }

    @Test
    public void eachEffectGivesItsResult() {
        start(true);
        assertEquals(Color.rgb(160, 140, 120), effect(R.id.effect1));
        assertEquals(Color.rgb(255, 255, 250), bitmapOf(view(R.id.iv_mov)).getPixel(0, 0));
        int grey = effect(R.id.effect2);
        assertEquals(Color.rgb(Color.blue(grey), Color.blue(grey), Color.blue(grey)), grey);
        // Only the grey level is pinned, within 2 of 118, leaving room for rounding in the
        // conversion.
        assertEquals(118, Color.blue(grey), 2);
        // Each effect starts from the selected photo, not the last result: (255, 180, 140) is
        // (200, 100, 60) plus 80 with red clamped, and effect6 rounds 200, 100 and 60 down to 192,
        // 64 and 0.
        assertEquals(Color.rgb(255, 180, 140), effect(R.id.effect4));
        assertEquals(Color.rgb(200, 0, 0), effect(R.id.effect5));
        assertEquals(Color.rgb(192, 64, 0), effect(R.id.effect6));
        ImageView photo = view(R.id.iv_mov);
        Bitmap levels = bitmapOf(photo);
        effect(R.id.effect7);
        // effect7 works through a colour filter on the view and keeps the bitmap object; effect3
        // removes the filter and brings back the very bitmap held in Global.
        assertNotNull(photo.getColorFilter());
        assertSame(levels, bitmapOf(photo));
        effect(R.id.effect3);
        assertNull(photo.getColorFilter());
        assertSame(app.getSelectedBitmap(), bitmapOf(photo));
    }

    @Test
    public void aTappedStickerAppearsOnTheStickerView() {
        start(true);
        addFirstSticker();
        View stickers = view(R.id.sticker_view);
        Bitmap drawn = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
        stickers.draw(new Canvas(drawn));
        // The centre of the drawn sticker view must carry the sticker's colour rather than the
        // empty background.
        assertEquals(Color.rgb(229, 34, 34), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }

    @Test
    public void textDialogOkSetsTextFontAndColourAndCancelKeepsTheText() {
        start(true);
        // Leading and trailing spaces are expected to be trimmed from the text.
        Dialog dialog = openTextDialog("  Gold ");
        ((Spinner) dialog.findViewById(R.id.spinner_text_style)).setSelection(2);
        // Spinner reports a selection through posted work, so the queue must run before OK reads
        // the chosen font.
        idle();
        pickBlue(dialog);
        dialog.findViewById(R.id.btn_ok).performClick();
        TextView overlay = overlay();
        assertEquals("Gold", overlay.getText().toString());
        assertEquals(Color.BLUE, overlay.getCurrentTextColor());
        Paint font = new Paint(overlay.getPaint());
        // Instead of comparing typeface objects, the text's width is compared with Gold measured
        // in 3.ttf, expected for spinner position 2, and in 1.ttf, which must differ.
        float width = font.measureText("Gold");
        font.setTypeface(Typeface.createFromAsset(activity.getAssets(), "3.ttf"));
        assertEquals(font.measureText("Gold"), width, 0);
        font.setTypeface(Typeface.createFromAsset(activity.getAssets(), "1.ttf"));
        assertNotEquals(font.measureText("Gold"), width, 0);
        dialog = openTextDialog("Silver");
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("Gold", overlay.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void saveWritesTheComposedPictureAndShowsTheToast() throws Exception {
        start(true);
        tap("Frame");
        view(R.id.frame3).performClick();
        addFirstSticker();
        // A second tap on Sticker closes its panel again before the text is added.
        tap("Sticker");
        Dialog dialog = openTextDialog("Gold");
        pickBlue(dialog);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        ByteArrayOutputStream out = mediaStoreOutput();
        assertEquals("Image saved", toastAfterSave());
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/OlympicFrames", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        Bitmap png = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
        // The saved picture is as wide as the rl container; the checks cover the bare photo at
        // (100, 120), the frame near the lower-left corner, the sticker at the centre, and blue
        // text pixels in a band as tall as the overlay.
        assertEquals(view(R.id.rl).getWidth(), png.getWidth());
        assertEquals(PHOTO, png.getPixel(100, 120));
        assertEquals(Color.rgb(73, 34, 229), png.getPixel(2, png.getHeight() - 3));
        assertEquals(Color.rgb(229, 34, 34), png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        int blue = 0;
        for (int x = 0; x < png.getWidth(); x++)
            for (int y = 0; y < overlay().getHeight(); y++)
                if (png.getPixel(x, y) == Color.BLUE) blue++;
        assertTrue(blue > 100);
    }

    private String toastAfterSave() throws InterruptedException {
        tap("Save");
        // Saving reports back asynchronously, so this runs queued main-thread work and waits, up
        // to 500 rounds of 10 ms, about five seconds, for a toast.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aSaveThatCannotWriteSaysSo() throws Exception {
        start(true);
        // A flush that fails is enough for save to report failure.
        shadowOf(activity.getContentResolver()).registerOutputStream(written, new ByteArrayOutputStream() {
            @Override
            public void flush() throws IOException {
                throw new IOException("No space left on device");
            }
        });
        assertEquals("Image not saved", toastAfterSave());
    }

    @Test
    public void shareWritesThePictureAndOpensTheChooserWithIt() {
        start(true);
        ByteArrayOutputStream out = mediaStoreOutput();
        // Share needs no idle: the chooser and the written bytes are checked straight after the
        // tap.
        tap("Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(written, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(PHOTO, BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size()).getPixel(100, 120));
    }

    @Test
    public void backAsksFirstNoStaysAndYesLeaves() {
        start(true);
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing() || activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    private AlertDialog answerPermissions(int resultCode, int... results) {
        ShadowActivity shadow = shadowOf(activity);
        // A permission request shows up as an activity started for result; the reply carries the
        // names and results extras that Activity reads back into onRequestPermissionsResult.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(101, shadow.getLastRequestedPermission().requestCode);
        shadow.receiveResult(request, resultCode, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {READ_MEDIA_IMAGES})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Returns the newest alert dialog, or null when none was shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aRefusedPermissionLeadsToTheAppSettingsAndAGrantedOneToNothing() {
        start(false);
        // The activity asks for the permission as soon as it starts; granting it must show no
        // dialog.
        assertNull(answerPermissions(Activity.RESULT_OK, 0));
        tap("Save");
        // Save asks again; a denial brings a dialog whose positive button opens the app's details
        // page in the system settings.
        answerPermissions(Activity.RESULT_OK, -1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:com.games.olympics"), settings.getData());
    }

    @Test
    public void otherRequestCodesAreIgnoredAnInterruptedRequestIsRefusedAndSaveWaitsForTheGrant() {
        start(false);
        // A result for another request code is ignored, even a denial.
        activity.onRequestPermissionsResult(7, new String[] {CAMERA}, new int[] {-1});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(answerPermissions(Activity.RESULT_CANCELED).isShowing());
        tap("Save");
        answerPermissions(Activity.RESULT_CANCELED);
        tap("Share");
        answerPermissions(Activity.RESULT_CANCELED);
        idle();
        // Save and share each asked again and were interrupted; neither may insert a row or show a
        // toast, so both wait for the permission.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
