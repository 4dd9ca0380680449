/*
 * Runs a press-and-hold video capture screen around a VideoRecorder that initData points at a
 * SurfaceView and a fresh random .mp4 file in the video directory. Pressing the control starts
 * recording and a Handler loop that pushes a once-per-second counter into the progress bar.
 * Releasing stops, or cancels if the finger slid above the control. After a kept recording the
 * send layout replaces the record layout: return resets the recorder, and select announces the
 * file, returns its path with result code 100 and finishes. The progress counter and the
 * slide-cancel flag are shared between the touch listener and the Handler.
 */
package com.valrinia.intelligenceschool.module.classplaque.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseContentActivity;
import com.valrinia.intelligenceschool.util.PathUtil;
import com.valrinia.intelligenceschool.util.videorecord.VideoProgressBar;
import com.valrinia.intelligenceschool.util.videorecord.VideoRecorder;

import java.io.File;
import java.util.UUID;

/**
 * Description 使用 [{@link VideoRecorder}] 录制视频的页面
 */

public class VideoRecorderActivity extends BaseContentActivity {

    private TextView pressButton;
    private VideoProgressBar progressBar;
    private RelativeLayout sendLayout, selectLayout, returnLayout, recordLayout;
    /**
     * Number of Handler ticks taken while recording; the touch listener reads it on release to
     * tell whether anything was recorded.
     */
    private int progress = 0;
    private TextView infoText;
    private TextView tipLabel;

    /**
     * Set on every ACTION_MOVE and read on ACTION_UP to choose between stopping and cancelling.
     */
    private boolean slideCancel;

    private VideoRecorder recorder;

    @Override
    protected void initData() {

        SurfaceView view = (SurfaceView) findViewById(R.id.main_surface_view);

        recorder = new VideoRecorder(this);
        recorder.setMode(1);
        recorder.setOutputDir(new File(PathUtil.getVideoDir()));
        recorder.setFileName(UUID.randomUUID() + ".mp4");
        recorder.setSurfaceView(view);

        sendLayout = (RelativeLayout) findViewById(R.id.rlSendLayout);
        returnLayout = (RelativeLayout) findViewById(R.id.rlReturnLayout);
        selectLayout = (RelativeLayout) findViewById(R.id.rlSelectLayout);
        infoText = (TextView) findViewById(R.id.tv_info);
        pressButton = (TextView) findViewById(R.id.main_press_control);
        pressButton.setOnTouchListener(pressTouchListener);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These handlers use recordLayout and tipLabel, which are assigned further down; that
        // works because clicks only arrive after initData has returned.
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLayout.setVisibility(View.GONE);
                recordLayout.setVisibility(View.VISIBLE);
                // Resetting the recorder lets the next press record again from the record layout;
                // the tip label hidden after the last kept recording is shown again.
                recorder.reset();
                tipLabel.setVisibility(View.VISIBLE);
            }
        });

        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String path = recorder.getFilePath();
                sendLayout.setVisibility(View.GONE);
                recordLayout.setVisibility(View.VISIBLE);

                try {
                    // Asks the media scanner to index the new file so it shows up to other apps.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(path)));
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The Runnable goes to progressHandler's queue, so it still runs 500 ms later even
                // though finish() is called right after posting it.
                progressHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("action_class_video_recorder_complete");
                        intent.putExtra("path", path);
                        // Only receivers that hold the named permission get this broadcast
                        // carrying the video path.
                        sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
                    }
                }, 500);
                Intent intent = new Intent();
                intent.putExtra("path", path);
                setResult(100, intent);

                VideoRecorderActivity.this.finish();
            }
        });

        recordLayout = (RelativeLayout) findViewById(R.id.record_layout);
        progressBar = (VideoProgressBar) findViewById(R.id.main_progress_bar);
        progressBar.setOnProgressEndListener(progressEndListener);
        progressBar.setCancel(true);
        tipLabel = (TextView) findView(R.id.tvTipLabel);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_record;
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressBar.setCancel(true);
    }

    private void startRecording() {
        scaleUpAnimation();
        progress = 0;
        progressHandler.removeMessages(0);
        progressHandler.sendMessage(progressHandler.obtainMessage(0));
    }

    /**
     * Restores the control size, clears the counter and any pending tick, and resets the hint;
     * only when hasRecord is true does it swap to the send layout.
     */
    private void stopRecording(boolean hasRecord) {
        scaleDownAnimation();
        progressBar.setCancel(true);
        progress = 0;
        progressHandler.removeMessages(0);
        infoText.setText("双击放大");
        if (hasRecord) {
            recordLayout.setVisibility(View.GONE);
            sendLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateTipText() {
        if (slideCancel)
            infoText.setText("松手取消");
        else
            infoText.setText("上滑取消");
    }

    View.OnTouchListener pressTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean handle = false;
            // Returning true only for ACTION_DOWN is what makes Android keep sending this view's
            // MOVE and UP events for the same gesture.
            int action = event.getAction();
            int id = v.getId();

            if (id == R.id.main_press_control) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        recorder.startRecord();
                        startRecording();
                        handle = true;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        float currY = event.getY();

                        // 手指滑出按钮上边缘 10 像素以上即视为取消
                        if (0 - currY > 10) {
                            slideCancel = true;
                        } else {
                            slideCancel = false;
                        }
                        updateTipText();
                        break;
                    case MotionEvent.ACTION_UP:

                        if (!slideCancel) {
                            // progress stays 0 until the first tick finds the recorder recording,
                            // so a release before then leaves the record layout in place and skips
                            // stopRecord.
                            if (progress == 0) {
                                stopRecording(false);
                            } else {
                                recorder.stopRecord();
                                stopRecording(true);
                                tipLabel.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // A slide-cancel drops the recording, and the same happens when the
                            // system cancels the gesture.
                            recorder.cancelRecord();
                            Toast.makeText(VideoRecorderActivity.this, "取消保存", Toast.LENGTH_SHORT).show();
                            stopRecording(false);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        recorder.cancelRecord();
                        stopRecording(false);
                        break;
                }
            }
            return handle;
        }
    };

    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick shows the current count and then increments it, so the bar reads 0, 1, 2,
            // one second apart. Rescheduling stops once the recorder is no longer recording, and
            // stopRecording also removes any pending tick.
            if (msg.what == 0) {
                progressBar.setProgress(progress);
                if (recorder.isRecording()) {
                    progress++;
                    sendMessageDelayed(progressHandler.obtainMessage(0), 1000);
                }
            }
        }
    };

    VideoProgressBar.ProgressEndListener progressEndListener = new VideoProgressBar.ProgressEndListener() {
        @Override
        public void onProgressEnd() {
            // When the bar reaches its end the recorder is stopped, and the next tick sees
            // isRecording false and ends the loop.
            progressBar.setCancel(true);
            recorder.stopRecord();
        }
    };

    private void scaleUpAnimation() {
        AnimatorSet as = new AnimatorSet();
        // The control shrinks to half size while the progress ring grows to 1.3 times, both over
        // 250 ms, marking that recording is under way.
        as.playTogether(ObjectAnimator.ofFloat(pressButton, "scaleX", 1.0f, 0.5f),
                ObjectAnimator.ofFloat(pressButton, "scaleY", 1.0f, 0.5f),
                ObjectAnimator.ofFloat(progressBar, "scaleX", 1.0f, 1.3f),
                ObjectAnimator.ofFloat(progressBar, "scaleY", 1.0f, 1.3f));
        as.setDuration(250).start();
    }

    private void scaleDownAnimation() {
        AnimatorSet as = new AnimatorSet();
        // This is the exact reverse of scaleUpAnimation, starting from the scales it leaves, so
        // the two must stay paired.
        as.playTogether(ObjectAnimator.ofFloat(pressButton, "scaleX", 0.5f, 1.0f),
                ObjectAnimator.ofFloat(pressButton, "scaleY", 0.5f, 1.0f),
                ObjectAnimator.ofFloat(progressBar, "scaleX", 1.3f, 1.0f),
                ObjectAnimator.ofFloat(progressBar, "scaleY", 1.3f, 1.0f));
        as.setDuration(250).start();
    }

}
