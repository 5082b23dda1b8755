/*
 * Splash screen that waits two seconds after it becomes visible, then opens the greetings screen
 * when no user id is known, or the front page with a fade otherwise. The timer starts in onStart
 * and is cleared in onStop, so leaving early cancels the navigation and coming back starts the
 * full two seconds again.
 */
package com.braroria.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class LoadingPageActivity extends Activity {
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_loading_page2);
    }

    @Override
    public void onStart() {
        super.onStart();
        showFrontPage();
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    public void showFrontPage() {
        final Activity activity = this;
        handler.postDelayed(new Runnable() {
            public void run() {
                if (BraroRia.userId == null) {
                    startActivity(new Intent(activity, GreetingsActivity.class));
                } else {
                    startActivity(new Intent(activity, FrontPageActivity.class));
                    activity.finish();
                    // The fade transition is applied only on the signed-in path.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                finish();
            }
        }, 2000);
    }
}
