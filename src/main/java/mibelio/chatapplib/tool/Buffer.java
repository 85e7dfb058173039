package mibelio.chatapplib.tool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the users' images from the image server and keeps each one in memory once downloaded.
 */
public class Buffer {

    private static final String TAG = "Buffer";

    /**
     * The image server, any static HTTP server: slot "0" (badge) to "5" of a user lie at
     * IMAGESERVER/<user>/<slot>.jpg.
     */
    public static String IMAGESERVER = "http://localhost:8080";

    /**
     * Keyed by full URL, so entries made before IMAGESERVER changes are not found under the new
     * address; nothing is ever evicted.
     */
    private static final Map<String, Bitmap> cache = new ConcurrentHashMap<>();
    /**
     * Each uncached request may take a new thread; two requests for the same URL both download,
     * and the later put wins.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface GetDrawable {
        void getDrawableNow(Drawable result);

        void getDrawableWait(Drawable result);
    }

    public static String getImageUrl(String userFireID, String slot) {
        return IMAGESERVER + "/" + userFireID + "/" + slot + ".jpg";
    }

    /**
     * A cached image goes to getDrawableNow at once; otherwise it is downloaded off the main thread
     * and handed to getDrawableWait on the main thread. A failed download hands nothing on.
     */
    public static void getDrawable(Activity activity, String url, GetDrawable callback) {
        Bitmap cached = cache.get(url);
        if (cached != null) {
            callback.getDrawableNow(new BitmapDrawable(activity.getResources(), cached));
            return;
        }
        executor.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream gives null for bytes it cannot decode; that is handled like a
                // failed download.
                if (bitmap == null)
                    throw new IOException("not an image");
                cache.put(url, bitmap);
                // The drawable is built and handed over on the UI thread, where views may be
                // touched.
                activity.runOnUiThread(() -> callback.getDrawableWait(new BitmapDrawable(activity.getResources(), bitmap)));
            } catch (IOException e) {
                Log.w(TAG, "download failed: " + url, e);
            }
        });
    }
}
