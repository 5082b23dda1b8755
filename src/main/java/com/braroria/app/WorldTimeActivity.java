/*
 * Shows the current date and time of Beijing and Tokyo and refreshes them once a second while the
 * screen is started. onStart creates a single-thread scheduler that sends an empty message every
 * second to a Handler built on the main thread, whose handleMessage calls updateTimeView. onStop
 * shuts the scheduler down, and onCreate fills the views once before the first tick.
 */
package com.braroria.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WorldTimeActivity extends Activity{

	TimeZone current;

	int timezoneOffset;

	TextView beijing_date;
	TextView beijing_time;
	TextView tokyo_date;
	TextView tokyo_time;
	Date beijingTime;
	Date tokyoTime;
	
    private ScheduledExecutorService scheduledExecutorService;
	
    /**
     * Created on the main thread, so updateTimeView runs there; the message content is ignored.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            updateTimeView();
        }

    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_worldtime);

		// 当前手机的时区
		current = TimeZone.getDefault();
		// Whole hours of the raw offset, truncated by integer division: 5.5 h (19800000 ms) gives
		// 5.
		timezoneOffset = current.getRawOffset() / 3600000;

		beijing_date = (TextView) findViewById(R.id.beijing_date);
		beijing_time = (TextView) findViewById(R.id.beijing_time);
		tokyo_date = (TextView) findViewById(R.id.tokyo_date);
		tokyo_time = (TextView) findViewById(R.id.tokyo_time);

		updateTimeView();
		
	}
	
    public void back(View v) {
        super.onBackPressed();
    }	

	@Override
    public void onStart(){
		// A new scheduler on each start, because onStop shut down the previous one.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {

                handler.obtainMessage().sendToTarget();
            }

        }, 1, 1, TimeUnit.SECONDS);
		super.onStart();
	}

    @Override
    public void onStop() {
        super.onStop();

        scheduledExecutorService.shutdown();

    }	
	
	public Date getBejingTime() {

		Long localtimestamp = System.currentTimeMillis();

		// the local formatter adds the full local offset back, including DST and half hours
		beijingTime = new Date(localtimestamp - current.getOffset(localtimestamp)
				+ 28800000);

		return beijingTime;
	}

	/**
	 * Same shift with 9 h instead of 8: at 10:00 UTC, Beijing shows 18:00 and Tokyo 19:00.
	 */
	public Date getTokyoTime() {

		Long localtimestamp = System.currentTimeMillis();

		// 日本的时区要在北京时区的基础上加1个小时
		tokyoTime = new Date(localtimestamp - current.getOffset(localtimestamp)
				+ 32400000);

		return tokyoTime;
	}
	

	
	public void updateTimeView(){
        beijing_date.setText(DateFormat.format("yyyy-MM-dd", getBejingTime()));
        beijing_time.setText(DateFormat.format("kk:mm:ss", getBejingTime()));
        tokyo_date.setText(DateFormat.format("yyyy-MM-dd", getTokyoTime()));
        tokyo_time.setText(DateFormat.format("kk:mm:ss", getTokyoTime()));
	}
}
