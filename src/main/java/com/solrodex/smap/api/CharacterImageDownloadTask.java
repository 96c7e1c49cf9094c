/*
 * Caches a remote image as a file under the app's files directory, decodes it off the main thread
 * and shows it on the main thread. The file name serves as the cache key: a file already there is
 * used without asking the server. The image view's tag must be set to the server path before
 * execute, because the result is dropped for a view that has since been given another path.
 */
package com.solrodex.smap.api;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.debug.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads an image (server path, file name, width, height) into content/ unless it is there,
 * then shows it in the image view (if the view is still tagged with that path), fitted to the
 * screen width as the activity fits a local image, and hides the progress view. When done, the
 * optional callback runs.
 */
public class CharacterImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

    private final SmapBaseActivity activity;
    private final ImageView image;
    private final View progress;
    private final Runnable done;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible to the main thread.
     */
    private String url;

    public CharacterImageDownloadTask(SmapBaseActivity activity, ImageView image, View progress, Runnable done) {
        this.activity = activity;
        this.image = image;
        this.progress = progress;
        this.done = done;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        url = params[0];
        String dir = activity.getFilesDir().getAbsolutePath() + "/content/";
        File file = new File(dir, params[1]);
        // Only a missing file is fetched, so an old image stays in use until its file is removed.
        if (!file.isFile()) {
            try {
                HttpURLConnection con = ApiClient.open(url);
                // A non-200 answer writes nothing, and the code falls through to decoding whatever
                // file is at that name.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    file.getParentFile().mkdirs();
                    InputStream in = con.getInputStream();
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    in.close();
                }
            } catch (Exception e) {
                // Any failure to connect or copy gives a null bitmap.
                return null;
            }
        }
        return ImageLoader.loadBitmap(params[1], dir);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The tag check drops the bitmap when a reused view now shows another path; without it, a
        // slow download could paint the wrong row.
        if (bitmap != null && url.equals(image.getTag())) {
            image.setImageBitmap(bitmap);
            activity.setImage(image, image.getDrawable(), SgpUtility.getDisplayWidth(activity));
        }
        // The image is shown and the progress view hidden even when nothing loaded, so the spinner
        // does not stay up.
        image.setVisibility(View.VISIBLE);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        // done runs in every case, after the views have been updated.
        if (done != null) {
            done.run();
        }
    }
}
