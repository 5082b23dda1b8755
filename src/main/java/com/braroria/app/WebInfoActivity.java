package com.braroria.app;

import android.os.Bundle;

import com.braroria.app.common.activity.WebViewActivity;

import org.json.JSONException;

/**
 * Opens the URL passed under Intent_Data_Key.
 */
public class WebInfoActivity extends WebViewActivity {
    public static final String Intent_Data_Key = "Intent_Data_Key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String openUrl = getIntent().getStringExtra(Intent_Data_Key);
        display(openUrl);
    }

    /**
     * Nothing to fetch; the page comes from display().
     */
    @Override
    protected void loadData() throws JSONException {

    }

}
