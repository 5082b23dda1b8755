/*
 * Application subclass that holds process-wide state: the singleton instance, a lazily built
 * Volley request queue, the signed-in user id and nickname, and a map of live contexts keyed by
 * class simple name. onCreate stores the instance before anything else, because the request queue,
 * the error toasts and the image loader setup all read that static field. Requests go through
 * addToRequestQueue, which tags them and gives each one a single attempt of up to 60 seconds. exit
 * runs a press-twice-to-quit flow: a first call sets a flag for two seconds, and a second call
 * inside that window finishes every registered activity and kills the process.
 */
package com.braroria.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.braroria.app.common.Const;
import com.braroria.app.util.LocationUtil;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BraroRia extends Application {
    public static final String TAG = BraroRia.class
            .getSimpleName();
    public static final String API_URL = "https://203.0.113.1";
    public static final String API_BASE = API_URL
            + "/DataRequestHandler.ashx";

    /** The backend's base URL: the system property braroria.api, else API_URL. */
    public static String apiUrl() {
        return System.getProperty("braroria.api", API_URL);
    }

    /** A translator URL, its scheme and host swapped for the system property braroria.translator when set. */
    public static String translatorUrl(String url) {
        String host = System.getProperty("braroria.translator");
        return host == null ? url : host + url.replaceFirst("^https?://[^/]+", "");
    }
    public static BraroRia instance;
    /**
     * Created on the first getRequestQueue call and then shared by every request.
     */
    private static RequestQueue mRequestQueue;
    /**
     * Volatile because the timer thread started in exit clears it while the UI thread reads it.
     */
    static volatile boolean exiting = false;
    public static boolean isNeedSplash = true;
    public static String userId;
    public static String nickname;

    /**
     * Keyed by class simple name, so a second context of the same class replaces the first entry.
     */
    private Map<String, Context> taskCtxMap = new HashMap<String, Context>(5);

    public static RequestQueue getRequestQueue() {
        // Built from the application context in instance, so this only works after onCreate has
        // run.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(instance);
        }

        return mRequestQueue;
    }

    public static <T> void addToRequestQueue(Request<T> req) {
        // A common tag on every request lets them be cancelled together as one group.
        req.setTag(TAG);
        // A 60000 ms timeout, 0 retries and a 1.0 backoff multiplier give each request exactly one
        // attempt.
        req.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                1.0f));
        getRequestQueue().add(req);
    }

    /**
     * Both failure handlers show the same generic error string as a short toast; this one logs no
     * throwable.
     */
    public static void onApiFail(JSONObject response) {
        Toast.makeText(instance, instance.getString(R.string.err_msg),
                Toast.LENGTH_SHORT).show();
        Log.e("Error", "call api failed");
    }

    public static void onNetworkFail(Throwable th) {
        Toast.makeText(instance, instance.getString(R.string.err_msg),
                Toast.LENGTH_SHORT).show();
        Log.e("Error", "network failed", th);
    }

    public void onCreate() {
        super.onCreate();
        // Must come first: initImageLoader, getRequestQueue and the toast helpers all use the
        // static instance.
        instance = this;

        initImageLoader();

        // Reads the saved id only when none is already held in memory; it stays null if none was
        // ever saved.
        if (userId == null) {
            userId = getSharedPreferences(Const.PREF_SETTINGS, MODE_PRIVATE).getString(
                    Const.PREF_USER_ID, null);
        }

        LocationUtil.getInstance().updateLocation(this);


        // enable Umeng
        PushAgent.getInstance(instance).enable();

        AnalyticsConfig.enableEncrypt(true);
    }

    void initImageLoader() {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(instance);

        File cacheDir = StorageUtils.getCacheDirectory(instance);

        // Free space over 160 MB gives an 80 MB disk cache; otherwise a third of it, e.g. 90 MB
        // free gives 30 MB. If getFreeSpace throws, the size stays 0.
        int discCacheSize = 0;
        try {
            if (cacheDir.getFreeSpace() > 1024 * 1024 * 160)
                discCacheSize = 1024 * 1024 * 80;
            else
                discCacheSize = (int) (cacheDir.getFreeSpace() / 3);
        } catch (Exception e) {
        }


        // Defaults for every displayImage call that has no options of its own; RGB_565 uses 2
        // bytes per pixel instead of the 4 of ARGB_8888.
        DisplayImageOptions defaultDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
                .showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_default)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // If the disk cache cannot be built, the catch sets up only the 5 MB memory cache and the
        // same display defaults.
        try {
            builder
                    .diskCache(new LruDiscCache(cacheDir, new HashCodeFileNameGenerator(), discCacheSize))
                    .memoryCache(new LruMemoryCache(1024 * 1024 * 5))
                    .defaultDisplayImageOptions(defaultDisplayOptions);

        } catch (Exception e) {
            Log.e("initImageLoader", "builder could not create Disk Cache... ");

            builder.memoryCache(new LruMemoryCache(1024 * 1024 * 5))
                    .defaultDisplayImageOptions(defaultDisplayOptions);
        }

        ImageLoaderConfiguration config = builder.build();

        // Must run before any displayImage call in the activities.
        ImageLoader.getInstance().init(config);
    }

    private void exitCTX() {
        // Only entries that are Activities are finished; other contexts are skipped, and then the
        // whole process is killed.
        for (Context ctx : taskCtxMap.values()) {
            if (ctx instanceof Activity)
                ((Activity) ctx).finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void putCtx(Context ctx) {
        // Replaces any earlier context of the same class.
        taskCtxMap.put(ctx.getClass().getSimpleName(), ctx);
    }

    public Context getCtx(String ctxKey) {
        return taskCtxMap.get(ctxKey);
    }

    public void removeCtx(Context taskCtx) {
        // entries are keyed by the context's class simple name
        taskCtxMap.remove(taskCtx == null ? null : taskCtx.getClass().getSimpleName());
    }

    public void exit() {
        // A second call while the flag is still set, under about two seconds after the first,
        // tears the app down.
        if (exiting) {
            exitCTX();
        }
        exiting = true;
        Toast.makeText(instance, instance.getString(R.string.doubleclick_to_exit), Toast.LENGTH_SHORT).show();
        // Clears the flag after 2 seconds, so the second press must fall within that window; an
        // interrupt leaves the flag set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2 * 1000);
                    exiting = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
