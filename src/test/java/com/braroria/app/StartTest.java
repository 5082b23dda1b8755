/*
 * Drives the app's start under Robolectric, with native graphics on a fixed 360x640dp xhdpi
 * screen. afterSplash launches the splash activity, advances the main looper two seconds, and
 * returns the intent the splash started as it finished. The new-user test follows that intent to
 * the greetings pager, waits for the picture on its first page and saves a PNG of the window. The
 * saved-user test calls loginAs, clears the static user id, and lets the application's onCreate
 * read it back before expecting the front page instead.
 */
package com.braroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start: the launcher's splash, then the screen a new or a returning user reaches. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestSupport {

    /**
     * The two seconds of virtual time have to cover the splash's own delay: if the splash waits
     * longer, isFinishing is still false and the test fails before any intent is read.
     */
    private Intent afterSplash() {
        LoadingPageActivity splash = launch(LoadingPageActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void newUserGoesFromSplashToGreetingsShowingItsFirstPicture() throws Exception {
        Intent next = afterSplash();
        assertEquals(GreetingsActivity.class.getName(), next.getComponent().getClassName());

        GreetingsActivity greetings = launch(GreetingsActivity.class, next);
        ViewPager pager = (ViewPager) greetings.findViewById(R.id.pager_greetings);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The pager adds its child views only after layout, and the picture may be set later
        // still, so the condition rechecks child 0 and its drawable on every poll instead of
        // reading them once.
        waitFor(() -> {
            View page = pager.getChildCount() > 0 ? pager.getChildAt(0) : null;
            ImageView image = page == null ? null : (ImageView) page.findViewById(R.id.imageViewItem);
            return image != null && image.getDrawable() != null;
        });
        screenshot(greetings.getWindow().getDecorView(), "start-greetings.png");

        // one back press only warns: a second one would end the process through System.exit
        greetings.onBackPressed();
        assertEquals(greetings.getString(R.string.doubleclick_to_exit), lastToast());
    }

    @Test
    public void savedUserGoesFromSplashToFrontPage() {
        loginAs("1");
        // Clearing the static first makes the next assertion prove that onCreate restored the id,
        // not that loginAs left it set.
        BraroRia.userId = null;
        // BraroRia.onCreate reads the saved user back, as on a new start of the process
        BraroRia.instance.onCreate();
        assertEquals("1", BraroRia.userId);
        assertEquals(FrontPageActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    static void screenshot(View view, String name) throws Exception {
        // The bitmap takes the view's laid-out size, so the view must already be measured; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates the target folder if
        // it is missing.
        File out = new File("target", name);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
