/*
 * Drives PhotoPicker.PickPhoto from the pick request to the message sent to Unity. Gallery is a
 * content provider registered under the authority gallery. It answers every query with one row
 * holding a file path. Under test, the message to Unity shows up as a log line tagged Unity, and
 * pickedPhoto parses the JSON out of it. Native graphics give real pixels for the crop check, and
 * background work runs inline until the @After method resets the executor.
 */
package com.renratia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.renratia.Host;
import com.renratia.activity.RenraTiaNativeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerTest {

    /** The gallery: answers the picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so each test can set it before the picker queries the provider. A null value
         * gives a row with no file path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One DATA column and one row, whatever the uri, projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports a PNG type.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are never made by the picker here, so these return nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @After
    public void restoreExecutor() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Scans the Unity log for the first PickedPhoto message and parses its payload. It returns
     * null when none is found, so a missing message fails the caller with a NullPointerException.
     */
    private static JSONObject pickedPhoto() throws Exception {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnitySendMessage(PhotoPicker, PickedPhoto, ")) {
                // Cuts off the prefix and the last character, the closing parenthesis. For
                // example, "UnitySendMessage(PhotoPicker, PickedPhoto, {...})" leaves "{...}".
                return new JSONObject(item.msg.substring("UnitySendMessage(PhotoPicker, PickedPhoto, ".length(), item.msg.length() - 1));
            }
        }
        return null;
    }

    @Test
    public void pickedImageIsCentreCroppedToAskedSizeAndSentToUnity() throws Exception {
        RenraTiaNativeActivity activity = Host.startGame();
        // Three bands, red, green and blue: the centre crop of the asked square is the green one.
        Bitmap source = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 100; y++) {
                // Columns 0 to 99 are red, 100 to 199 green and 200 to 299 blue.
                source.setPixel(x, y, x < 100 ? Color.RED : x < 200 ? Color.GREEN : Color.BLUE);
            }
        }
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // Set after the provider so decoding and writing happen inline when the result arrives.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Asks for a 50 by 50 photo.
        PhotoPicker.PickPhoto(activity, 50, 50);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // Answers the started request as if the gallery returned the first image.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
        // Runs the work posted to the main looper, which sends the message to Unity.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject json = pickedPhoto();
        assertTrue(json.getBoolean("result"));
        assertEquals(50, json.getInt("width"));
        assertEquals(50, json.getInt("height"));
        File photo = new File(activity.getExternalCacheDir(), "photo.png");
        // The url is the file URI of photo.png in the external cache directory.
        assertEquals(photo.toURI().toString(), json.getString("url"));
        Bitmap written = BitmapFactory.decodeFile(photo.getAbsolutePath());
        assertEquals(50, written.getWidth());
        assertEquals(50, written.getHeight());
        // Scaling the 300 by 100 source to a height of 50 halves it to 150 by 50. The centre 50
        // columns are 50 to 99, which come from source columns 100 to 199, the green band. Both
        // edge pixels being green shows no red or blue got in.
        assertEquals(Color.GREEN, written.getPixel(0, 25));
        assertEquals(Color.GREEN, written.getPixel(49, 25));
    }

    @Test
    public void pickedDocumentWithoutFilePathSendsResultFalse() throws Exception {
        RenraTiaNativeActivity activity = Host.startGame();
        // Null path: the provider returns a row whose DATA value is empty.
        Gallery.path = null;
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PhotoPicker.PickPhoto(activity, 50, 50);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/document/1")));
        shadowOf(Looper.getMainLooper()).idle();

        // Without a file path there is nothing to decode, so the result is false.
        assertFalse(pickedPhoto().getBoolean("result"));
    }

    @Test
    public void cancelledPickSendsResultFalse() throws Exception {
        RenraTiaNativeActivity activity = Host.startGame();
        PhotoPicker.PickPhoto(activity, 50, 50);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        // A cancel carries no data. The message is found without idling the looper, so this path
        // sends it directly from the result callback.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);

        assertFalse(pickedPhoto().getBoolean("result"));
    }
}
