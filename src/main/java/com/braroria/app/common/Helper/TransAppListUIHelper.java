/*
 * Plays an audio clip from the app's assets and shows its progress on a ProgressWheel, with a
 * play/pause icon in the wheel. The wheel and icon are found in a parent view taken from the
 * activity's decor-view tag. A worker thread sends an empty message every 80 ms while it is still
 * the thread held in the field, and the handler sets the wheel to the current position divided by
 * the duration. release clears that field, which ends the loop, and playOrPause starts a new
 * thread when the field is null. setDataSource drops any previous player, loads "<url>.m4a" and
 * starts playback.
 */
package com.braroria.app.common.Helper;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.braroria.app.R;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.ProgressWheel;

import java.io.IOException;

public class TransAppListUIHelper {

    private MediaPlayer player;

    private ProgressWheel wheel;
    private Context mContext;

    private ImageView imgIn;

    private View pView;

    /**
     * Volatile so the worker loop sees release's write of null and stops.
     */
    private volatile Thread thread;

    /**
     * Built with no Looper argument, so it runs on the thread that constructs this helper, which
     * must have a Looper. Example: position 1500 ms of 3000 ms gives 0.5; the 1.0f forces float
     * division, which would otherwise give 0.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (player != null) {
                wheel.setProgress((1.0f * player.getCurrentPosition())
                        / player.getDuration());
            }
        }

    };

    public TransAppListUIHelper(BaseActivity c) {
        mContext = c;
        // If the decor view has no tag for this layout, the parent view is null and the wheel and
        // icon stay unset.
        setParentView((View) c.getWindow().getDecorView().getTag(R.layout.trans_pop_view));
        init_thread();
    }

    private void init_thread() {
        thread = new Thread() {
            @Override
            public void run() {
                Thread thisThread = Thread.currentThread();
                // Exits after the current sleep once the field is cleared or points to another
                // thread.
                while (thisThread == thread) {
                    try {
                        sleep(80l);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Sent even when no player exists; the handler checks for that.
                    mHandler.sendEmptyMessage(0);
                }
            }
        };
        thread.start();
    }

    /**
     * 初始化一个MediaPlayer 并初始化音频数据（assets）
     */
    public void setDataSource(final String url) {
        try {
            // reset also zeroes the wheel, so a wheel must be set whenever a player already
            // exists.
            reset();
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            AudioManager audioManager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);

            // A muted music stream is raised to half its maximum by integer division (max 15 gives
            // 7); flag 0 shows no volume UI.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager
                                .getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
                        0);
            }

            player.setLooping(false);
            // On completion, reloads and prepares the same asset, so a later playOrPause plays it
            // again from the start, and shows the play icon.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    player.reset();
                    try {
                        // 装载声音
                        AssetFileDescriptor afd = mContext.getAssets()
                                .openFd(url + ".m4a");
                        player.setDataSource(afd.getFileDescriptor(),
                                afd.getStartOffset(), afd.getLength());
                        afd.close();

                        player.prepare();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imgIn.setImageDrawable(mContext.getResources().getDrawable(
                            R.drawable.tran_icon_play));
                }
            });
            // 装载声音
            AssetFileDescriptor afd = mContext.getAssets().openFd(url + ".m4a");
            // The offset and length are passed because an asset descriptor can point into a larger
            // file; closing it after setDataSource keeps playback working.
            player.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();

            player.prepare();
            // A freshly prepared player is not playing, so this call starts it.
            playOrPause();
        } catch (IOException e) {
            // A missing asset is only logged, and the new player stays unprepared.
            e.printStackTrace();
        }
    }

    public void setWheel(ProgressWheel wheel) {
        this.wheel = wheel;
    }

    /**
     * Needs a player, so setDataSource must have run first.
     */
    public void playOrPause() {
        if (player.isPlaying()) {
            player.pause();
            imgIn.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.tran_icon_play));
        } else {
            if (thread == null) {
                init_thread();
            }
            imgIn.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.tran_icon_pause));
            player.start();
        }
    }

    public void reset() {
        if (player != null) {
            player.reset();
            wheel.setProgress(0f);
        }
    }

    /**
     * Pauses and clears the thread field, which makes the progress loop exit.
     */
    public void release() {
        stop();
        thread = null;
    }

    /**
     * Only pauses, keeping the position, so playOrPause resumes from there.
     */
    public void stop() {
        if (player != null && player.isPlaying()) {

            imgIn.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.tran_icon_play));
            player.pause();
        }
    }

    public void setParentView(View view) {
        this.pView = view;
        if (pView != null) {
            this.wheel = (ProgressWheel) view
                    .findViewById(com.braroria.app.R.id.progress_wheel);
            this.imgIn = (ImageView) view
                    .findViewById(com.braroria.app.R.id.progress_wheel_layer_in);
        }
    }

    public View getView() {
        return this.pView;
    }
}
