/*
 * Drives HomeScreen under Robolectric the way a user would. A click on the photo opens the source
 * dialog, a click in it starts the gallery or camera for a result, and receiveResult hands back
 * what that activity would return. Each picked or shot photo is checked on screen and in Global,
 * where later screens read it. The tests also cover the permission requests, the language switch
 * and the jump to the editor, and call FileUtil.fromUri and HomeScreen.hasPermissions directly.
 */
package com.games.olympics;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes bitmaps hold real pixels, so the compressed test pictures decode and
 * their red and blue halves can be checked after scaling and rotation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {
    /**
     * The manifest's application class must be Global for this cast to succeed; tests grant
     * permissions through it and read the selected bitmap from it.
     */
    private final Global app = (Global) RuntimeEnvironment.getApplication();

    /**
     * FileProvider keeps resolved path roots in a static map that can outlive a single test;
     * emptying it makes the provider resolve roots again against this test's own directories.
     */
    @Before
    public void forgetFileProviderRootsOfEarlierTests() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Permissions are granted before setup() so the activity already sees them while it is
     * created, started and resumed.
     */
    private HomeScreen start(boolean granted) {
        if (granted) shadowOf(app).grantPermissions(READ_MEDIA_IMAGES, CAMERA);
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    /**
     * Returns null when the chosen option started no activity, which the permission test relies
     * on.
     */
    private static IntentForResult choose(HomeScreen home, int option) {
        home.photoView.performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /** A picture whose left half is red and right half blue. */
    private static byte[] picture(int width, int height, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // Columns 0 to width/2 - 1 turn red; for the 40-pixel picture that is x 0..19, so x 5 is
        // red and x 35 stays blue.
        for (int x = 0; x < width / 2; x++) for (int y = 0; y < height; y++) bitmap.setPixel(x, y, Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    /**
     * The camera result carries no data, so the photo must come from cameraOutputFile: this writes
     * an 800×600 JPEG there and stamps its EXIF orientation before reporting RESULT_OK.
     */
    private static IntentForResult takePhoto(HomeScreen home, int orientation) throws IOException {
        IntentForResult camera = choose(home, R.id.camera_text);
        Files.write(home.cameraOutputFile.toPath(), picture(800, 600, Bitmap.CompressFormat.JPEG));
        ExifInterface exif = new ExifInterface(home.cameraOutputFile.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return camera;
    }

    /**
     * Loose thresholds leave room for JPEG artefacts and for blending near the colour border after
     * scaling.
     */
    private static boolean red(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void textsComeInTheChosenLanguageOrTheDefault() {
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        assertEquals("Choose your photo", text(controller.get(), R.id.textView));
        // Only pause and resume follow the stored code, so the activity has to look its strings up
        // again on resume and not only in onCreate.
        app.getSharedPreferences("LangPrefs", Context.MODE_PRIVATE).edit().putString("code", "fr").commit();
        controller.pause().resume();
        assertEquals("Choisissez votre photo", text(controller.get(), R.id.textView));
        assertEquals("Aller aux cadres", text(controller.get(), R.id.tv_goto_frames));
    }

    @Test
    public void galleryPhotoIsShownAndHandedToGlobal() throws Exception {
        // Only the media permission is granted, and the gallery path must find that sufficient.
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES);
        HomeScreen home = start(false);
        IntentForResult pick = choose(home, R.id.gallery_text);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/photo/1");
        byte[] png = picture(40, 30, Bitmap.CompressFormat.PNG);
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The bitmap arrives asynchronously, so the loop runs queued main-thread work and waits,
        // up to 100 rounds of 50 ms, about five seconds.
        for (int i = 0; i < 100 && app.getSelectedBitmap() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Bitmap shown = app.getSelectedBitmap();
        assertEquals(40, shown.getWidth());
        assertTrue(red(shown, 5, 15));
        assertFalse(red(shown, 35, 15));
        assertSame(shown, ((BitmapDrawable) home.photoView.getDrawable()).getBitmap());
    }

    @Test
    public void cameraPhotoIsScaledTo400WideAndTurnedByItsExif() throws Exception {
        HomeScreen home = start(true);
        IntentForResult camera = takePhoto(home, ExifInterface.ORIENTATION_ROTATE_90);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.games.olympics.provider", output.getAuthority());
        assertEquals(home.cameraOutputFile.getName(), output.getLastPathSegment());
        // Worked case: 800×600 halves to 400×300, and the 90° turn makes it 300 wide and 400 tall;
        // the red left half then lies at the top, so (150, 50) is red and (150, 350) is not.
        Bitmap photo = app.getSelectedBitmap();
        assertEquals(300, photo.getWidth());
        assertEquals(400, photo.getHeight());
        assertTrue(red(photo, 150, 50));
        assertFalse(red(photo, 150, 350));
        assertEquals(300, ((BitmapDrawable) home.photoView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void gotoFramesWithAPhotoOpensTheEditorAndTheAdClosesTheLoadingDialog() throws Exception {
        HomeScreen home = start(true);
        takePhoto(home, ExifInterface.ORIENTATION_NORMAL);
        // The click starts the editor and opens the loading dialog at once; only running the
        // queued main-thread work closes it.
        home.gotoFramesText.performClick();
        assertEquals(SelectedImageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.loadingDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.loadingDialog.isShowing());
    }

    @Test
    public void gotoFramesWithoutAPhotoOnlyShowsTheToast() {
        HomeScreen home = start(true);
        home.gotoFramesText.performClick();
        assertEquals("Select an image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // A null loadingDialog shows the dialog is created only on the path that has a photo.
        assertNull(home.loadingDialog);
    }

    @Test
    public void cameraResultThatCannotBeDecodedSelectsNothing() {
        HomeScreen home = start(true);
        // RESULT_OK arrives but nothing was written to the camera file, so nothing decodes and no
        // selection may be recorded.
        shadowOf(home).receiveResult(choose(home, R.id.camera_text).intent, Activity.RESULT_OK, null);
        assertFalse(home.imageSelected);
        assertNull(app.getSelectedBitmap());
    }

    @Test
    public void cancelledResultsLeaveTheSelectionAsItWas() throws Exception {
        HomeScreen home = start(true);
        takePhoto(home, ExifInterface.ORIENTATION_NORMAL);
        Bitmap photo = app.getSelectedBitmap();
        shadowOf(home).receiveResult(choose(home, R.id.gallery_text).intent, Activity.RESULT_CANCELED, null);
        shadowOf(home).receiveResult(choose(home, R.id.camera_text).intent, Activity.RESULT_CANCELED, null);
        assertSame(photo, app.getSelectedBitmap());
        assertTrue(home.imageSelected);
    }

    @Test
    public void withoutPermissionsEitherSourceOnlyRequestsThem() {
        for (int option : new int[] { R.id.gallery_text, R.id.camera_text }) {
            HomeScreen home = start(false);
            choose(home, option);
            assertNull(shadowOf(home).getNextStartedActivityForResult());
            PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
            // Camera asks for the media permission and then the camera one, the gallery only for
            // the media permission; assertArrayEquals checks the order too.
            String[] needed = option == R.id.camera_text ? new String[] { READ_MEDIA_IMAGES, CAMERA } : new String[] { READ_MEDIA_IMAGES };
            assertArrayEquals(needed, request.requestedPermissions);
            assertEquals(101, request.requestCode);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void hasPermissionsNeedsEachOneGranted() {
        // Only CAMERA is granted: a null context or null list counts as granted, and a list passes
        // only when every entry is granted, whatever its position.
        shadowOf(app).grantPermissions(CAMERA);
        assertTrue(HomeScreen.hasPermissions(null, READ_MEDIA_IMAGES));
        assertTrue(HomeScreen.hasPermissions(app, (String[]) null));
        assertTrue(HomeScreen.hasPermissions(app, CAMERA));
        assertFalse(HomeScreen.hasPermissions(app, CAMERA, READ_MEDIA_IMAGES));
        assertFalse(HomeScreen.hasPermissions(app, READ_MEDIA_IMAGES, CAMERA));
    }

    @Test
    public void fromUriCopiesEveryByteAndFailsOnAMissingSource() throws Exception {
        // 20000 bytes take three reads through the 8192-byte buffer, 8192, 8192 and 3616; random
        // content from a fixed seed makes any dropped or shifted byte show.
        byte[] bytes = new byte[20000];
        new java.util.Random(1).nextBytes(bytes);
        Uri uri = Uri.parse("content://media/blob");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        assertArrayEquals(bytes, Files.readAllBytes(FileUtil.fromUri(app, uri).toPath()));
        try {
            // A file URI to a file that does not exist must end in an IOException, whether the
            // resolver throws or gives no stream.
            FileUtil.fromUri(app, Uri.fromFile(new File(app.getCacheDir(), "missing")));
            fail();
        } catch (IOException expected) {
        }
    }
}
