/*
 * Static helpers for images and bundled content: decoding bitmaps from a folder, saving a bitmap
 * as PNG, storing the meta data response through ApiClient, and unpacking the content tar from
 * assets. The image readers return null rather than throwing when a file is absent. extractContent
 * is the only asynchronous call: it unpacks on a new thread and reports to its callback on the
 * main thread. prepare only makes the content folder; extractContent makes the folders it needs
 * itself.
 */
package com.solrodex.smap.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.solrodex.smap.data.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/** Reads and saves the app's images, and fetches the meta data into the local store. */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** The image file dir + name, or null when it is missing. */
    public static Bitmap loadBitmap(String name, String dir) {
        File file = new File(dir, String.valueOf(name));
        // Checks isFile first, so a missing path or a folder yields null without trying to decode.
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Ignores the context and reads like loadBitmap.
     */
    public static Bitmap loadImage(Context context, String name, String dir) {
        return loadBitmap(name, dir);
    }

    /** The image's "thumbnail_" file, else the image read at a quarter of its size. */
    public static Bitmap loadThumbnail(String name, String dir) {
        Bitmap thumbnail = loadBitmap("thumbnail_" + name, dir);
        if (thumbnail != null) {
            return thumbnail;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads every fourth pixel in each direction: an 800x600 image decodes to 200x150, a
        // sixteenth of the memory.
        options.inSampleSize = 4;
        File file = new File(dir, String.valueOf(name));
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath(), options) : null;
    }

    /** Saves an image to the app's pictures folder; false when it could not be written. */
    public static boolean saveImage(Context context, Bitmap bitmap, String fileName) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Fails early when there is no bitmap, no external files folder, or the folder cannot be
        // made.
        if (bitmap == null || dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                // PNG is lossless, so the quality of 100 does not change the result; the stream is
                // closed whether or not compress succeeds.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // An IOException from opening or closing the file is also reported as false.
            return false;
        }
    }

    /** Fetches the meta data from the server and stores it under its path; waits for it. */
    public static void fetchMetaData(Activity activity, String auth) {
        String path = "r2/meta_data/get/";
        // Only a non-null body is stored, so a failed request leaves the earlier stored meta data
        // in place.
        String body = ApiClient.post(path, "auth", auth);
        if (body != null) {
            ApiClient.getInstance().store(path, body);
        }
    }

    /** Makes the folder the content is unpacked into. */
    public static void prepare(Context context) {
        new File(context.getFilesDir(), "content").mkdirs();
    }

    /** Name of the bundled content tar in assets. */
    public static final String CONTENT_TAR = "content.tar";

    /** Told on the main thread when extractContent has finished. */
    public interface ContentCallback {
        void onExtracted(boolean success);
    }

    /**
     * Unpacks the bundled content tar (content/, prologue/, policy/) into filesDir on a worker
     * thread, then tells the callback on the main thread.
     */
    public static void extractContent(final Context context, final ContentCallback callback) {
        // Made here, before the thread starts, and tied to the main looper, so the callback runs
        // on the main thread whatever thread called.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                try {
                    TarArchiveInputStream in = new TarArchiveInputStream(context.getAssets().open(CONTENT_TAR));
                    // getNextEntry moves past the unread rest of the previous entry, and returns
                    // null at the end of the archive.
                    for (TarArchiveEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                        // Each entry's name is taken relative to filesDir, so the tar's top
                        // folders become folders under it.
                        File file = new File(context.getFilesDir(), entry.getName());
                        if (entry.isDirectory()) {
                            file.mkdirs();
                        } else {
                            // Parent folders are made before the copy, as an entry may come before
                            // the entry of its folder.
                            file.getParentFile().mkdirs();
                            // Copies only the current entry's bytes, as the tar stream ends each
                            // entry at its own size; REPLACE_EXISTING lets a second run overwrite
                            // earlier files.
                            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                    in.close();
                } catch (IOException e) {
                    // A failure stops the unpacking at that entry; files written before it are
                    // kept.
                    success = false;
                }
                final boolean result = success;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onExtracted(result);
                    }
                });
            }
        }).start();
    }
}
