package com.braroria.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.app.common.Const;
import com.braroria.app.util.LocationUtil;
import com.braroria.stub.ApiStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Each test gets its own API stand-in on 127.0.0.1, with the app's settings pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected ApiStubServer api;

    @Before
    public void startApi() {
        api = ApiStubServer.start(0);
        System.setProperty("braroria.api", api.url());
        System.setProperty("braroria.translator", api.url());
        BraroRia.userId = null;
        BraroRia.exiting = false;
        LocationUtil.latitude = 0; // no fix yet, as when the app starts
        LocationUtil.longitude = 0;
    }

    @After
    public void stopApi() {
        api.stop();
        BraroRia.userId = null;
    }

    /** Runs the main looper until the condition holds; the stand-in answers on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given milliseconds, so that replies still on their way arrive. */
    protected static void runLooperFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Leaves the user logged in as the app does after a log in. */
    protected static void loginAs(String userId) {
        BraroRia.userId = userId;
        RuntimeEnvironment.getApplication().getSharedPreferences(Const.PREF_SETTINGS, Context.MODE_PRIVATE)
                .edit().putString(Const.PREF_USER_ID, userId).commit();
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** An intent whose string extras are the given key, value pairs. */
    protected static Intent with(String... kv) {
        Intent i = new Intent();
        for (int k = 0; k < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
        return i;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen the activity started last, once the main looper is idle; null when none. */
    protected static Intent next(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Scrolls as a user does until the list's last row shows. */
    protected static void scrollToEnd(ListView lv) {
        for (int k = 0; k < 20 && lv.getLastVisiblePosition() < lv.getCount() - 1; k++) lv.scrollListBy(lv.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a command to the stand-in directly, to set up data the screens under test then read. */
    protected JSONObject call(String... kv) throws Exception {
        JSONObject q = new JSONObject();
        for (int k = 0; k < kv.length; k += 2) q.put(kv[k], kv[k + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL(api.url() + "/DataRequestHandler.ashx").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(q.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    protected static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }
}
