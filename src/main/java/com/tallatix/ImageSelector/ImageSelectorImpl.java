/*
 * Reads the gallery and starts the camera for one activity. getImageFromGallery queries MediaStore
 * on a new thread and posts either the full list or one failure back through
 * activity.runOnUiThread. takePicture starts the capture with request code 1001. Both methods
 * first check the permission type most recently passed to permissionNotify. GRANTED and NOT_NEED
 * let the call run; WAIT and DENIED make it return silently, and PermissionManager later replays
 * the call or reports the denial.
 */
package com.tallatix.ImageSelector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.tallatix.ImageSelector.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ImageSelector itself (not through a superclass), because the permission proxy only
 * takes the interfaces this class declares. The proxy calls the methods even while the permission
 * is being asked for, so they do nothing while the last notified type is WAIT or DENIED.
 */
public class ImageSelectorImpl implements ImageSelector {
    /**
     * The activity's onActivityResult receives 1001 for the camera capture.
     */
    private static final int REQUEST_TAKE_PICTURE = 1001;

    private final Activity activity;
    /**
     * Starts at NOT_NEED, so the methods run when called directly before any permissionNotify.
     */
    private PermissionManager.TPermissionType permissionType = PermissionManager.TPermissionType.NOT_NEED;

    public ImageSelectorImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * Queries the gallery's pictures, newest first, off the UI thread and hands them over on the
     * UI thread.
     */
    @Override
    public void getImageFromGallery(final OnImageLoadFinishedListener listener) {
        // Returns without calling the listener, so a skipped call produces no callback of its own.
        if (!canRun()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageItem> items = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // A null selection returns every image. The two columns are read by index
                    // below, and the DESC sort puts the newest picture first.
                    cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                    // A null cursor leaves the list empty, and the empty list is still delivered
                    // as a success.
                    if (cursor != null) {
                        int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        while (cursor.moveToNext()) {
                            ImageItem item = new ImageItem();
                            item.id = cursor.getString(idColumn);
                            item.path = cursor.getString(dataColumn);
                            items.add(item);
                        }
                    }
                } catch (final Exception e) {
                    // Any query failure is reported once; String.valueOf turns a null message into
                    // the text "null".
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImageLoadFailed(String.valueOf(e.getMessage()));
                        }
                    });
                    // Returning here stops onImageLoadFinished from also running; the finally
                    // block below still closes the cursor.
                    return;
                } finally {
                    // Closed on both the success and the failure path.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The worker never touches the list after this point, which is why the receiver
                // may change it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageLoadFinished(items);
                    }
                });
            }
        }).start();
    }

    @Override
    public void takePicture(Uri uri) {
        if (!canRun()) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // A content:// uri (FileProvider) needs the camera app to be allowed to write it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    @Override
    public void permissionNotify(PermissionManager.TPermissionType type) {
        permissionType = type;
    }

    /**
     * Only WAIT and DENIED block a call; GRANTED and NOT_NEED both let it run.
     */
    private boolean canRun() {
        return !PermissionManager.TPermissionType.WAIT.equals(permissionType)
                && !PermissionManager.TPermissionType.DENIED.equals(permissionType);
    }
}
