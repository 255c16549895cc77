/*
 * Loads a bitmap for an image view in the background and caches the downloaded file on disk.
 * doInBackground picks a cache directory, downloads the URL into a file there only when that file
 * is absent, then decodes it downsampled toward the requested size. onPostExecute runs on the UI
 * thread and puts the result into the image view found inside the given view. The view and
 * resource id are kept in fields so that this second step can use what the first one received.
 */
package it.obderix.sealux.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import it.obderix.sealux.ArcaApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncImageLoader extends AsyncTask<Object, String, Bitmap>  {

    private final static String TAG = "AsyncImageLoader";

    private View view;

    private int res;

    @Override
    protected Bitmap doInBackground(Object... params) {
        // Arguments must be passed in this order and with these types: context, container view,
        // image view id, URL, required width, required height. Any other type fails the cast.
        Context ctx = (Context) params[0];
        view = (View) params[1];
        res = (int) params[2];
        String uri = (String) params[3];
        int reqWidth = (int) params[4];
        int reqHeight = (int) params[5];
        Log.d(TAG, "Received task to get image with following uri: " + uri);
        Bitmap mIcon = null;
        // The cache file is named after the whole URL's hash and its last segment, e.g.
        // ".../covers/x.png" gives "<hash>_x.png", so URLs ending alike keep their own files.
        String name = Integer.toHexString(uri.hashCode()) + "_" +
                uri.substring(uri.lastIndexOf('/')+1);
        String cachePath = ctx.getCacheDir().getPath();
        // The external cache is used when storage is mounted or not removable and the directory
        // exists; otherwise the internal cache is used. Either one gets a subfolder named after
        // the package.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) &&
                (ctx.getExternalCacheDir() != null)) {
            cachePath = ctx.getExternalCacheDir().getPath();
        }
        cachePath = cachePath + File.separator + ArcaApp.get().getPackageName();
        Log.i(TAG, "Bitmap cache path: " + cachePath);
        File eFile = (new File(cachePath));
        if (!eFile.exists()) eFile.mkdirs();
        String path = cachePath + File.separator + name;
        File src = new File(path);
        // A cached file is reused without any network request, so a changed image at the same URL
        // is not fetched again while its file remains.
        if (!src.exists()) {
            Log.d(TAG, "File " + path + " does not exist");
            InputStream is = null;
            BufferedOutputStream bos = null;
            try {
                Log.i(TAG, "HTTP get " + uri);
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setDoInput(true);
                connection.connect();
                is = new BufferedInputStream(connection.getInputStream());
                bos = new BufferedOutputStream(new FileOutputStream(src));
                byte[] data = new byte[4096];
                int total = 0;
                while ((total = is.read(data)) != -1) {
                    bos.write(data, 0, total);
                }
                Log.i(TAG, "Image written to cache");
            }
            catch (FileNotFoundException e) {
                // Reached when a stream can't be opened. If the network stream is already open,
                // the image is decoded straight from it instead of from the cache.
                Log.i(TAG, "Impossible to write to cache. Downloading image directly");
                if (is != null) mIcon = BitmapFactory.decodeStream(is);
            }
            catch (IOException e) {
                Log.e(TAG, "IOException " + e.toString());
                // Removes a partly written file so that a later call downloads again instead of
                // reading a truncated image.
                src.delete();
            }
            finally {
                try {
                    if (is != null) is.close();
                    if (bos != null) bos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i(TAG, "Loading bitmap " + name);
        try {
            // Skipped when the image was already decoded from the network. Decode errors are
            // logged and leave null, which onPostExecute ignores.
            if (mIcon == null) mIcon = decodeSampledBitmapFromResource(src.getAbsolutePath(), reqWidth, reqHeight);
        }
        catch (Exception e) {
            Log.i(TAG, "Catched following exception during loading bitmap: " + e.toString());
        }
        return mIcon;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request, so the
     * decoded image stays at least the requested size. Example: a 2000 wide by 1000 high image
     * requested at 200 by 200 doubles to 2, then 4, and stops at 4 because 500/4 = 125 is not
     * above 200. An image already within the request gives 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
                inSampleSize *= 2;
        }

        return inSampleSize;
    }

    public Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the bounds first, which fills outWidth and outHeight without allocating
        // pixels, then decodes again with the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if ((bitmap != null) && (view != null))
            ((ImageView)view.findViewById(res)).setImageBitmap(bitmap);
    }
}
