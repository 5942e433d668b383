/*
 * Guards the two picker methods with runtime permissions. checkPermission maps the method name to
 * a permission, returns GRANTED when it is held, and otherwise sends the request and returns WAIT.
 * The activity must pass its permission answer to onRequestPermissionsResult and the resulting
 * type to handlePermissionsResult. That method either replays the stored InvokeParam through the
 * proxy or shows a toast and tells the listener of the denial.
 */
package com.tallatix.ImageSelector.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.tallatix.ImageSelector.OnImageLoadFinishedListener;

import java.lang.reflect.Method;

import diy.photo.editor.frame.live.wallpaper.R;

/**
 * Decides which ImageSelector calls need a runtime permission, asks for it, and resumes the
 * waiting call when the answer comes.
 */
public class PermissionManager {
    /**
     * The same code is used to send the request and to recognise its answer; an answer with any
     * other code gives NOT_NEED.
     */
    private static final int REQUEST_CODE = 2000;

    public enum TPermissionType {
        // Held already; the call may run.
        GRANTED,
        // Refused by the user.
        DENIED,
        // Asked for; the call must wait for the answer.
        WAIT,
        // The method needs no permission.
        NOT_NEED
    }

    /**
     * getImageFromGallery needs to read storage and takePicture to write it. For those it returns
     * GRANTED when the permission is held, or asks for it and returns WAIT. Every other method,
     * permissionNotify and the Object methods included, gives NOT_NEED.
     */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        String permission;
        // Matches on the method name alone, so every overload with that name needs the same
        // permission.
        if ("getImageFromGallery".equals(method.getName())) {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        } else if ("takePicture".equals(method.getName())) {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else {
            return TPermissionType.NOT_NEED;
        }

        Activity activity = contextWrap.getActivity();
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return TPermissionType.GRANTED;
        }
        // Returns before the user answers; the answer arrives in the activity's
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        return TPermissionType.WAIT;
    }

    /**
     * GRANTED only if every asked permission was granted; answers to other requests give
     * NOT_NEED.
     */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.NOT_NEED;
        }
        // The platform sends an empty result array when the request is interrupted, and that case
        // counts as a refusal.
        if (grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        // One refusal is enough: results {GRANTED, DENIED} give DENIED.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    /**
     * On GRANTED, makes the waiting call again through the proxy, which now finds the permission
     * held. On DENIED, tells the user and the listener.
     */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               OnImageLoadFinishedListener listener) {
        if (TPermissionType.GRANTED.equals(type)) {
            // A null invokeParam means no call was waiting, so a grant does nothing.
            if (invokeParam != null) {
                try {
                    invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
                } catch (Exception e) {
                    // Failures of the replay, including exceptions the method itself throws, are
                    // printed and dropped; WAIT and NOT_NEED fall through and do nothing.
                    e.printStackTrace();
                }
            }
        } else if (TPermissionType.DENIED.equals(type)) {
            String message = activity.getString(R.string.permission_denied);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onImageLoadFailed(message);
            }
        }
    }
}
