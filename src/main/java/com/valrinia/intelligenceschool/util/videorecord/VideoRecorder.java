/*
 * Records video from the camera that Camera.open picks into outputDir/fileName. setOutputDir,
 * setFileName and setSurfaceView must be called first; the camera is opened and previewed only
 * when the surface is created, so startRecord does nothing before then. stopRecord, cancelRecord
 * and reset end a take, and destroying the surface stops any recording and releases the camera.
 * The camera is locked to this object except while MediaRecorder holds it during recording.
 */
package com.valrinia.intelligenceschool.util.videorecord;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;

/**
 * 用后置摄像头+MediaRecorder录制视频：SurfaceView显示预览，录制到 outputDir/fileName。
 * mode为CamcorderProfile的质量（0低、1高）。
 */
public class VideoRecorder implements SurfaceHolder.Callback
{
    /**
     * Defaults to high quality; whatever CamcorderProfile quality constant setMode stores is used
     * by startRecord.
     */
    private int mode = CamcorderProfile.QUALITY_HIGH;

    private File outputDir;

    private String fileName;

    private SurfaceHolder surfaceHolder;

    private Camera camera;

    private MediaRecorder mediaRecorder;

    /**
     * Guards start and stop so neither is applied twice.
     */
    private boolean recording;

    public VideoRecorder(Context context)
    {
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setOutputDir(File outputDir)
    {
        this.outputDir = outputDir;
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setSurfaceView(SurfaceView surfaceView)
    {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    public String getFilePath()
    {
        return new File(outputDir, fileName).getAbsolutePath();
    }

    public boolean isRecording()
    {
        return recording;
    }

    public void startRecord()
    {
        // With no opened camera there is nothing to record from, so the call is ignored.
        if (recording || camera == null) {
            return;
        }
        try {
            // The camera must be unlocked before MediaRecorder can take it over; releaseRecorder
            // locks it again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then the profile (format, encoders, size
            // and rates), then the output file and preview, then prepare and start. Changing the
            // order makes a call throw IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(mode));
            // 90 degrees matches the display orientation set on the camera, so players show the
            // clip upright in portrait.
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setOutputFile(getFilePath());
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            // Releases the half-built recorder and relocks the camera so preview can go on.
            releaseRecorder();
        }
    }

    public void stopRecord()
    {
        if (!recording) {
            return;
        }
        // Cleared before stop, so a throwing stop does not leave the flag set and a second
        // stopRecord returns at once.
        recording = false;
        try {
            mediaRecorder.stop();
        }
        catch (RuntimeException e) {
            // 录制时间过短时stop会抛异常，此时文件无效
            e.printStackTrace();
            new File(getFilePath()).delete();
        }
        releaseRecorder();
    }

    /**
     * 停止录制并删除已录的文件
     */
    public void cancelRecord()
    {
        // The file at the current path is deleted even when nothing was recording.
        stopRecord();
        new File(getFilePath()).delete();
    }

    /**
     * 放弃本次录制的文件，回到预览状态以便重录
     */
    public void reset()
    {
        cancelRecord();
        if (camera != null) {
            // Restarts preview so a new take can begin with the same file name.
            camera.startPreview();
        }
    }

    private void releaseRecorder()
    {
        if (mediaRecorder != null) {
            // reset before release returns the recorder to its idle state; nulling the field makes
            // startRecord build a fresh recorder.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try {
            camera = Camera.open();
            // 90 degrees turns the preview upright on portrait screens.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
        catch (Exception e) {
            e.printStackTrace();
            // On failure the camera is released and left null, so startRecord ignores later calls.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Any running take is stopped first, because the recorder uses the camera and preview
        // surface that are released here.
        stopRecord();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
