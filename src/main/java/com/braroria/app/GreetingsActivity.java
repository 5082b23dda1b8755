package com.braroria.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.image.ImageDetailFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GreetingsActivity extends BaseActivity {

    /**
     * The pager size comes from this array's length, and getItem indexes it directly by position.
     */
    static String[] bgImages = new String[]{"drawable://" + R.drawable.bg_greetings1,
            "drawable://" + R.drawable.bg_greetings2,
            "drawable://" + R.drawable.bg_greetings3,
            "drawable://" + R.drawable.bg_greetings4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greetings);

        ViewPager pager = (ViewPager) findViewById(R.id.pager_greetings);
        pager.setAdapter(new ImagePagerAdapter(getFragmentManager(), bgImages.length));
    }

    public void goSignUp(View v) {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    public void toLogin(View v) {
        Intent toLogin = new Intent(this, LoginActivity.class);
        // Unlike goSignUp, this passes viewPosition 1 to LoginActivity; both finish this screen
        // after starting it.
        toLogin.putExtra("viewPosition", 1);
        startActivityForResult(toLogin, 1000);
        finish();
    }


    public void displayImage(String url, ImageView iv) {
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // These per-call options turn off the memory and disk caching that the application-wide
        // defaults turn on.
        imageLoader.displayImage(url, iv,
                new DisplayImageOptions.Builder()
                        .cacheOnDisk(false)
                        .cacheInMemory(false)
                        .build());
    }

    public static class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions map straight onto bgImages, so mSize must not exceed the array length.
            return ImageDetailFragment.newInstance(bgImages[position]);
        }
    }

    public void onBackPressed() {
        // Calls BraroRia.exit instead of finishing, so quitting takes two back presses within two
        // seconds.
        BraroRia.instance.exit();
    }

}
