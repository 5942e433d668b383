/*
 * Unpacks every entry of a zip file under a target directory. It returns true after all entries
 * are handled, and false when savePath lacks a trailing separator or an IOException occurs.
 */
package com.tallatix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {
    public static boolean extractZip(String filePath, String savePath) {
        try {
            // The directory is created before the separator check, so "out/dir" without a trailing
            // slash is still created but the method returns false.
            if (!new File(savePath).exists()) {
                new File(savePath).mkdirs();
            }
            // Entry names are appended directly to savePath, so "/sdcard/x/" plus "a/b.png" gives
            // "/sdcard/x/a/b.png". Without the trailing separator the result would be
            // "/sdcard/xa/b.png".
            if (!savePath.endsWith(File.separator)) {
                return false;
            }
            ZipFile file = new ZipFile(filePath);
            // The canonical form resolves ".." and links, and the added separator stops
            // "/data/out2/" from matching the prefix "/data/out/". For example, an entry "../evil"
            // resolves to "/data/evil/" and fails the prefix test.
            String saveDirPath = new File(savePath).getCanonicalPath() + File.separator;
            Enumeration<?> enumeration = file.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                String zipName = zipEntry.getName();
                File temp = new File(savePath + zipName);
                // skip entries that would be written outside the target directory
                if (!(temp.getCanonicalPath() + File.separator).startsWith(saveDirPath)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    // 如果实体是一个文件夹的话就创建
                    temp.mkdirs();
                } else {
                    // Parent directories are made for files whose directory entry is absent or
                    // comes later in the archive.
                    if (!temp.exists()) {
                        if (!temp.getParentFile().exists()) {
                            temp.getParentFile().mkdirs();
                        }
                        temp.createNewFile();
                    }

                    InputStream in = file.getInputStream(zipEntry);
                    temp.createNewFile();
                    // Opening the stream truncates any existing file, so earlier content is
                    // replaced. Data is copied in 10 KB chunks.
                    FileOutputStream out = new FileOutputStream(temp);
                    byte[] buffer = new byte[10240];
                    int c;
                    while ((c = in.read(buffer)) != -1) {
                        out.write(buffer, 0, c);
                        out.flush();
                    }
                    out.close();
                    in.close();
                }
            }
            file.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
