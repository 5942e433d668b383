/*
 * Plays the camera app for image capture: writes a 640 by 480 solid blue PNG to the Uri the
 * requester put in EXTRA_OUTPUT, and answers RESULT_OK with no data intent. The Uri must be
 * present and open for writing through the app's content resolver.
 */
package com.tallatix;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

/** The camera app's part for ACTION_IMAGE_CAPTURE: writes a photo to EXTRA_OUTPUT and answers RESULT_OK. */
public class CameraPart implements AppHost.SystemPart {

    @Override
    public Instrumentation.ActivityResult answer(Intent intent) throws Exception {
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver()
                .openOutputStream((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
    }
}
