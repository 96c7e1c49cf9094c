package com.solrodex.smap.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.solrodex.smap.data.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Reads and saves the app's images, and fetches the meta data into the local store. */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** The image file dir + name, or null when it is missing. */
    public static Bitmap loadBitmap(String name, String dir) {
        File file = new File(dir, String.valueOf(name));
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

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
        options.inSampleSize = 4;
        File file = new File(dir, String.valueOf(name));
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath(), options) : null;
    }

    /** Saves an image to the app's pictures folder; false when it could not be written. */
    public static boolean saveImage(Context context, Bitmap bitmap, String fileName) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (bitmap == null || dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** Fetches the meta data from the server and stores it under its path; waits for it. */
    public static void fetchMetaData(Activity activity, String auth) {
        String path = "r2/meta_data/get/";
        String body = ApiClient.post(path, "auth", auth);
        if (body != null) {
            ApiClient.getInstance().store(path, body);
        }
    }
}
