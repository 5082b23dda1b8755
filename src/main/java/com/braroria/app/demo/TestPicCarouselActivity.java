/*
 * Demo screen that asks the server for home page images and plays them in a slideshow view. The
 * request callback turns each entry of the response's data array into an image URL and a click
 * payload, then hands both parallel arrays to play. If the response has no data array, nothing is
 * played.
 */
package com.braroria.app.demo;

import android.os.Bundle;

import com.braroria.app.R;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.SlideShowView;
import com.braroria.app.util.CallApi;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestPicCarouselActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testpiccarousel);
        // Declared final so the anonymous listener below can capture it.
        final SlideShowView ssv = (SlideShowView) findViewById(R.id.slideshowView);

        HashMap<String, String> param = new HashMap<String, String>();
        // The server picks its handler from this requestCommand value.
        param.put("requestCommand", "HomePageImg");
        CallApi.callApi(param, new CallApi.ApiResponseListener() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONArray jsArray = json.optJSONArray("data");

                String[] imageUrls = null;
                String[] clickData = null;
                boolean isApp = true;
                if (jsArray != null) {
                    // Both arrays share one index per entry, so image i pairs with click payload
                    // i.
                    imageUrls = new String[jsArray.length()];
                    clickData = new String[jsArray.length()];
                    JSONObject curObj;
                    for (int i = 0; i < jsArray.length(); i++) {
                        curObj = jsArray.optJSONObject(i);
                        imageUrls[i] = curObj.optString("img");
                        // optString yields an empty string for a missing key, so id 7 with no url
                        // gives "7,".
                        clickData[i] = curObj.optString("id") + "," + curObj.optString("url");
                    }
                    // isApp is never changed from true here.
                    ssv.play(imageUrls, clickData, isApp);
                }
            }
        });
    }
}
