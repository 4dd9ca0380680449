/*
 * Lets the caller pick a camera stream and returns it through setResult under the "CameraInfo"
 * extra, then finishes. The caller sets the mode with the "ActivityName" int extra: 1 enables the
 * playback-record and by-time buttons, and 0 or a missing extra enables the RTSP and live buttons.
 * Live and by-time URLs come from an HCNetSDK login and file search, and they carry the returned
 * login id and channel 36. The playback-record string is built from fixed parts plus time values.
 * Playback results also carry "StartTime" and "EndTime" in epoch milliseconds.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_FILECOND;
import com.hikvision.netsdk.NET_DVR_FINDDATA_V30;
import com.mobile.log.Logger;

import com.valrinia.intelligenceschool.R;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * select live camera or vod camera by time for this demo: mode 1:playback mode
 * ; mode 0: live mode;
 */
public class CameraListActivity extends Activity implements View.OnClickListener {
    private Button button = null;
    /**
     * Extra keys shared with the caller: cameraInfoKey names the returned stream string, and
     * activityNameKey names the incoming mode.
     */
    private final String cameraInfoKey = "CameraInfo";
    private final String activityNameKey = "ActivityName";
    private boolean isPlaybackMode = false;
    /**
     * Set by loginAndFindFiles and stays -1 until a login is tried.
     */
    private int loginId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list);
        initButton();
        readModeFromIntent();
    }


    private void initButton() {
        // This is the only button that gets a listener here.
        button = (Button) findViewById(R.id.rtspCameraButton);
        button.setOnClickListener(this);
    }

    private void readModeFromIntent() {
        Intent intent = getIntent();
        // Values other than 0 and 1 leave isPlaybackMode at its default of false.
        int SkipActivityName = intent.getIntExtra(activityNameKey, 0);
        if (SkipActivityName == 1) {
            isPlaybackMode = true;
        } else if (SkipActivityName == 0) {
            isPlaybackMode = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Each button acts only in its own mode. A click in the other mode does nothing, and the
        // activity stays open.
        switch (v.getId()) {
            case R.id.rtspCameraButton:
                if (!isPlaybackMode) {
                    returnFixedRtspCamera();
                }
                break;
            case R.id.liveCameraButton:
                if (!isPlaybackMode) {
                    returnLiveCamera();
                }
                break;
            case R.id.playbackRecordButton:
                if (isPlaybackMode) {
                    returnPlaybackRecord();
                }
                break;
            case R.id.vodByTimeButton:
                if (isPlaybackMode) {
                    returnVodByTime();
                }
                break;
            default:
                break;
        }
    }

    private void returnFixedRtspCamera() {
        Intent backIntent = new Intent();
        // Returned as it stands, without contacting any device.
        backIntent.putExtra(cameraInfoKey,
                "rtsp://10.64.49.35:554/hc8://10.99.101.79:8000:0:1:admin:PASSWORD?");
        setResult(Activity.RESULT_OK, backIntent);
        finish();
    }


    private void returnPlaybackRecord() {
        Intent backIntent = new Intent();
        // Replaced further down by the full string under the same key.
        backIntent.putExtra(cameraInfoKey, "");
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from zero. The milliseconds from getInstance stay the same in both
        // calls, so the two times are exactly 600,000 ms apart.
        calendar.set(2012, 11, 12, 15, 10, 0);//month from 0
        long startTime = calendar.getTimeInMillis();
        Logger.error(getClass().getSimpleName(),
                "long millis time: " + startTime);
        calendar.set(2012, 11, 12, 15, 20, 0);//month from 0
        long endTime = calendar.getTimeInMillis();
        
        String userName = "admin";
        String password = "PASSWORD";
        String cameraInfo = "";
        cameraInfo += "rtsp://10.64.49.34:6454/pcnvr://pcnvrAddr=127.0.0.1&pcnvrPort=6402";
        cameraInfo += "&readSessionID=SESSION_ID&playMode=0";
        cameraInfo += "|&startTime=" + startTime + "&endTime=" + endTime+"&deviceName="+userName+"&devicePassword="+password;
        // Splits on &, ;, / and |, and the tokens are only logged. Example:
        // "playMode=0|&startTime=..." yields "playMode=0", an empty token and "startTime=...".
        String[] strings=cameraInfo.split("[&;/|]");
        for(String stringString:strings){
            Logger.error(getClass().getSimpleName(),
                    "tempString: " + stringString);
        }
        
        strings=cameraInfo.split("[&;/|]");
        String key="startTime";
        for(String stringString:strings){
            Logger.error(getClass().getSimpleName(),
                    "tempString1: " + stringString);
            // Anchored at the start of each token, so only a token that begins with "startTime="
            // and has at least one more character matches, and its full text is logged. "endTime="
            // does not match.
            String regex = "^"+key+"=.+";
            Pattern pattern = Pattern.compile(regex, Pattern.DOTALL|Pattern.MULTILINE);  
            Matcher mat = pattern.matcher(stringString);  
            if(mat.find()){  
                Logger.error(getClass().getSimpleName(),
                        "tempString2: " + mat.group());  
            }  
        }
        
        setResult(Activity.RESULT_OK, backIntent);
        backIntent.putExtra("StartTime", startTime);
        backIntent.putExtra("EndTime", endTime);
        backIntent.putExtra(cameraInfoKey, cameraInfo);
        finish();
    }

    private void returnLiveCamera() {
        Intent backIntent = new Intent();
        backIntent.putExtra(cameraInfoKey, buildLiveUrl());
        setResult(Activity.RESULT_OK, backIntent);
        finish();
    }

    private void returnVodByTime() {
        Intent backIntent = new Intent();
        // buildVodUrl logs in and searches before the times are added, and it works out the same
        // time range by itself.
        backIntent.putExtra(cameraInfoKey, buildVodUrl());
        Calendar calendar = Calendar.getInstance();
        // The millisecond field is cleared once and stays 0 for the end time, because the same
        // Calendar is reused. The range is therefore 86,399,000 ms, in a zone with no clock change
        // that day.
        calendar.set(2014, 10, 4, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();
        backIntent.putExtra("StartTime", startTime);
        calendar.set(2014, 10, 4, 23, 59, 59);
        long endTime = calendar.getTimeInMillis();
        backIntent.putExtra("EndTime", endTime);
        setResult(Activity.RESULT_OK, backIntent);
        finish();
    }

    /**
     * Logs in to the device and logs the recorded files found.
     * @return the login id, -1 on error
     */
    private int loginAndFindFiles() {
        HCNetSDK hCNetSDK=HCNetSDK.getInstance();
        hCNetSDK.NET_DVR_Init();
        NET_DVR_DEVICEINFO_V30 struDevInfo = new NET_DVR_DEVICEINFO_V30();
        String netsdkVersion = hCNetSDK.NET_DVR_GetSDKVersion();
        Logger.error(getClass().getSimpleName(),
                "NetSDKVersion: netsdkVersion" + netsdkVersion);
        //login
        loginId = hCNetSDK.NET_DVR_Login_V30("10.20.53.67", 8000,
                "admin", "PASSWORD", struDevInfo);
        if (loginId < 0) {//fail login
            Logger.error(getClass().getSimpleName(),
                    "loginDevice loginId < 0 And LastError: "
                            + hCNetSDK.NET_DVR_GetLastError());
        }
        //find file
        int i = 0;
        int playBackHandle = -1;
        NET_DVR_FILECOND fCond = new NET_DVR_FILECOND();
        fCond.dwFileType = 0xff;
        // Channel 36 matches channelNo in the URLs built below.
        fCond.lChannel = 36;
        fCond.dwIsLocked = 0xff;
        fCond.dwUseCardNo = 0;
        // The search window covers 00:00:00 to 23:59:59 of the day that buildVodUrl's Calendar
        // range covers.
        fCond.struStartTime.dwYear = 2014;
        fCond.struStartTime.dwMonth = 11;
        fCond.struStartTime.dwDay = 4;
        fCond.struStartTime.dwHour = 0;
        fCond.struStartTime.dwMinute = 0;
        fCond.struStartTime.dwSecond = 0;
        fCond.struStopTime.dwYear = 2014;
        fCond.struStopTime.dwMonth = 11;
        fCond.struStopTime.dwDay = 4;
        fCond.struStopTime.dwHour = 23;
        fCond.struStopTime.dwMinute = 59;
        fCond.struStopTime.dwSecond = 59;
        playBackHandle = hCNetSDK.NET_DVR_FindFile_V30(loginId, fCond);
        if (playBackHandle < 0) {
            Logger.error(getClass().getSimpleName(),
                    "loginDevice NET_DVR_FindFile_V30 fail LastError: "
                            + hCNetSDK.NET_DVR_GetLastError());
        } else {
            Logger.error(getClass().getSimpleName(),
                    "loginDevice fileHandle: " + playBackHandle);
        }

        NET_DVR_FINDDATA_V30 fileInfo = new NET_DVR_FINDDATA_V30();
        int result = -1;
        // 1000: file found, 1001: no file, 1002: still searching, 1003: no more files
        while (true) {
            result = hCNetSDK.NET_DVR_FindNextFile_V30(playBackHandle, fileInfo);
            if (result == 1002) {
                Logger.info("CameraListActivity",
                        "loginDevice find file NET_DVR_ISFINDING");
                continue;
            } else if (result == 1000) {
                Logger.info("CameraListActivity",
                        "loginDevice" + i + " find file success, file info");
                Logger.info("CameraListActivity",
                        "loginDevice" + i + " file sFileName" + fileInfo.sFileName);
                Logger.info("CameraListActivity",
                        "loginDevice" + i + " file byFileType" + fileInfo.byFileType);
                Logger.info("CameraListActivity",
                        "loginDevice" + i + " file byLocked" + fileInfo.byLocked);
                Logger.info("CameraListActivity",
                        "loginDevice" + i + " file dwFileSize" + fileInfo.dwFileSize);
                Logger.info("CameraListActivity",
                        "loginDevice" + i + " file struStartTime" + fileInfo.struStartTime.ToString());
                Logger.info("CameraListActivity",
                        "loginDevice" + i + " file struStopTime" + fileInfo.struStopTime.ToString());
                Logger.info("CameraListActivity",
                        "loginDevice" + i + " file byRes" + fileInfo.byRes);
                Logger.info("CameraListActivity",
                        "loginDevice" + i + " file sCardNum" + fileInfo.sCardNum);
            } else {
                if (result == 1001 || result == 1003) {
                    Logger.info("CameraListActivity",
                            "loginDevice no file or no more file");
                } else {
                    Logger.info("CameraListActivity",
                            "loginDevice find file fail for illegal get file state");
                }
                break;
            }
            i++;
        }
        // The search handle is closed only if the search opened. loginId is returned whatever the
        // search found.
        if (playBackHandle >= 0) {
            hCNetSDK.NET_DVR_FindClose_V30(playBackHandle);
        }
        Logger.info("CameraListActivity",
                "loginDevice success");
        return loginId;
    }

    /**
     * hik:// playback url for the recorded time range
     *
     * @return "" on error
     */
    private String buildVodUrl() {
        int userid = loginAndFindFiles();
        // Only -1 counts as failure here. The empty string then goes back to the caller as the
        // camera info.
        if (-1 == userid) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(2014, 10, 4, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();
        Logger.error(getClass().getSimpleName(),
                "long millis time: " + startTime);
        calendar.set(2014, 10, 4, 23, 59, 59);
        long endTime = calendar.getTimeInMillis();
        Logger.error(getClass().getSimpleName(),
                "long millis time: " + endTime);
        // The URL carries the login id as userid, channel 36, streamType 1, and the start and end
        // as epoch milliseconds.
        return "hik://10.20.53.67:8000/vodbytime/userid." + "mp4?" + "userid=" + userid
                + "&channelNo=36&streamType=1&startTime=" + startTime
                + "&endTime=" + endTime;
    }

    /**
     * hik://
     * hik://10.20.53.67:8000/live/userid=0&channelNo=36&streamType=1
     *
     * @return "" on error
     */
    private String buildLiveUrl() {
        // Same login and file search as buildVodUrl, and the same -1 check.
        int userid = loginAndFindFiles();
        if (-1 == userid) {
            return "";
        }
        return "hik://10.20.53.67:8000/live/userid=" + userid
                + "&channelNo=36&streamType=1";
    }
}
