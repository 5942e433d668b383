/*
 * Every copy ends in copy, which streams the source into a new FileOutputStream, truncating any
 * existing file. Both streams are closed even when reading or writing fails.
 */
package com.tallatix.engine.locker.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file, or a file from the app's assets, to a path on disk, overwriting what is there.
 */
public final class AssetCopier {
    private AssetCopier() {
    }

    public static void copyFile(File src, File dst) throws IOException {
        copy(new FileInputStream(src), dst);
    }

    public static void copyAsset(Context context, String assetName, String destPath) throws IOException {
        copy(context.getAssets().open(assetName), new File(destPath));
    }

    public static void copy(InputStream in, File dst) throws IOException {
        // The passed stream is a resource too, so it is closed even if the output file cannot be
        // opened; a missing parent directory makes that open fail.
        try (InputStream input = in; OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                // Only the bytes actually read are written, so a 20000-byte source copies as 8192,
                // 8192 and 3616 bytes.
                out.write(buffer, 0, count);
            }
        }
    }
}
