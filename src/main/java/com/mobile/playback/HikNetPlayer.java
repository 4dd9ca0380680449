/*
 * Drives a network video SDK for one device channel, either as a live preview or as time-ranged
 * playback, and can record the incoming stream to a file. startLive and startPlayback fetch the
 * SDK singletons, parse user id, channel, stream type or start and end times from the URI's
 * key=value segments into fields, then open a stream whose handle the later calls reuse: stop,
 * pause, resume, fast, slow, locate and getProgress. The SDK sends packets to fRealDataCallBack or
 * fPlayDataCallBack. Both forward every packet to the PlayControl listener and keep the latest
 * header packet, which startRecording needs. Recording either appends raw packets through a
 * FileOutputStream or hands the header to StreamConvert, chosen by one header byte.
 */
package com.mobile.playback;

import android.net.Uri;

import com.hik.streamconvert.StreamConvert;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;
import com.hikvision.netsdk.RealPlayCallBack;
import com.mobile.error.SdkException;
import com.mobile.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements both SDK callback interfaces so the same object receives live and playback packets.
 * The parsed URL values, the header buffer and the recording state are shared by preview and
 * playback.
 */
final class HikNetPlayer implements PlaybackCallBack, RealPlayCallBack, PlaybackController
{
    private final String TAG = getClass().getSimpleName();

    /**
     * Keys must stay lowercase because getUrlParam lowercases the whole URL before matching; an
     * uppercase key here would never match.
     */
    private final String userIdKey = "userid";
    private final String channelNoKey = "channelno";
    private final String streamTypeKey = "streamtype";
    private final String startTimeKey = "starttime";
    private final String endTimeKey = "endtime";

    /**
     * Both are -1 sentinels: NO_PORT marks no open preview or playback handle, and NO_HANDLE marks
     * no StreamConvert handle.
     */
    private final int NO_PORT = -1;
    private final int NO_HANDLE = -1;

    private final int LINK_MODE_TCP = 1;
    private final int LINK_MODE_UDP = 2;
    private final int LINK_MODE_MULTICAST = 3;
    private final int LINK_MODE_RTP = 4;

    private final int DEFAULT_LINK_MODE = LINK_MODE_RTP;

    private final int MAX_CHANNEL = 31;

    /**
     * Set by the parse methods; a key absent from the URL leaves 0.
     */
    private int userId = 0;
    private int channelNo = 0;
    private int streamType = 0;
    private int realPlayHandle = NO_PORT;
    /**
     * Epoch milliseconds, turned into calendar fields by toNetSdkTime. locate adds its offset to
     * startTime without changing it.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Becomes true only after startRecording succeeds; onStreamData appends packets only while it
     * is set.
     */
    private boolean recording = false;

    private int playbackHandle = NO_PORT;

    /* 1: preview, 2: preview stopped, 3: playback, 4: idle */
    private int playState = 4;

    private HCNetSDK netSdk = null;
    private StreamConvert streamConvert = null;
    private int convertHandle = NO_HANDLE;
    /**
     * Chosen per recording in writeData from the header. It decides whether closeOutput stops the
     * converter or closes the stream.
     */
    private boolean useConverter = false;
    private File outputFile = null;
    private FileOutputStream outputStream = null;
    /**
     * Copy of the most recent NET_DVR_SYSHEAD packet; writeData fails while it is null.
     */
    private ByteBuffer dataBuffer = null;
    private PlayControl callback = null;

    HikNetPlayer()
    {
    }

    @Override
    public void setCallback(PlayControl callback)
    {
        // A null listener is logged and ignored, so any previously set callback stays in place.
        if (null == callback)
        {
            Logger.error(TAG, "setDataAndMessageListener() failed: DataAndMessageCallback is null!");
            return;
        }

        this.callback = callback;
    }

    @Override
    public void startLive(Uri playUri) throws SdkException
    {
        // Rejected before initSdk, so a null URI leaves the SDK fields untouched.
        if (null == playUri)
        {
            throw new SdkException("DNetSDKEngine start failed!", 1001);
        }

        /*  step1. 初始化产品 */
        initSdk();

        /*  step2. 设置当前点播URL */
        if (false == parseRealPlayUrl(playUri.toString()))
        {
            throw new SdkException("initialize(url) parse failed!", 1002);
        }

        /* step3. 产品Create(Preview/Playback) */
        startRealPlayInternal();
    }

    /**
     * Runs on every start and re-fetches both singletons. A missing StreamConvert instance aborts
     * a start as well, though only the recording code uses it.
     */
    private void initSdk() throws SdkException
    {
        netSdk = HCNetSDK.getInstance();
        if (null == netSdk)
        {
            throw new SdkException("initialize() get HcNetSDK instance failed!", 1000);
        }

        // Passes the SDK its log settings before any stream is opened.
        netSdk.NET_DVR_SetLogToFile(3, null, true);

        streamConvert = StreamConvert.getInstance();
        if (null == streamConvert)
        {
            throw new SdkException("initialize() get StreamConvert instance failed!");
        }
    }

    private void startRealPlayInternal() throws SdkException
    {
        if (null == netSdk)
        {
            throw new SdkException("HcNetSDK handle failed!", 1000);
        }

        /* 播放参数初始化 */
        NET_DVR_CLIENTINFO netDvrClientinfo = new NET_DVR_CLIENTINFO();
        netDvrClientinfo.lChannel = channelNo;
        // Shifts streamType into bit 31: 0 gives 0 and 1 gives 0x80000000. Java masks the shift
        // count, so only the lowest bit survives, and 2 gives 0.
        netDvrClientinfo.lLinkMode = streamType << 31;
        netDvrClientinfo.sMultiCastIP = null;

        /* 设置播放回调自定义数据类型（不解码） */
        realPlayHandle = netSdk.NET_DVR_RealPlay_V30(userId, netDvrClientinfo, this, true);
        if (realPlayHandle < 0)
        {
            throw new SdkException("mHcNetSDK Net_DVR_RealPlay failed!", netSdk.NET_DVR_GetLastError());
        }

        // Reached only with a valid handle; any earlier throw leaves playState as it was.
        playState = 1;
    }

    /**
     * Fields are assigned one by one. If channelno=abc makes Integer.valueOf throw, userId is
     * already updated when false is returned.
     */
    private boolean parseRealPlayUrl(String aPlayUrl)
    {
        String playUrl = aPlayUrl.replaceAll(" ", "");

        try
        {
            String userIdConfig = getUrlParam(playUrl, userIdKey);
            if (userIdConfig.equals(""))
            {
                userId = 0;
            }
            else
            {
                userId = Integer.valueOf(userIdConfig);
            }

            /* 设置通道号 */
            String channelString = getUrlParam(playUrl, channelNoKey);
            if (channelString.equals(""))
            {
                channelNo = 0;
            }
            else
            {
            	channelNo = Integer.valueOf(channelString);
            }
            
        	/* 设置streamType */
            String streamTypeString = getUrlParam(playUrl, streamTypeKey);
            if (streamTypeString.equals(""))
            {
                streamType = 0;
            }
            else
            {
            	streamType = Integer.valueOf(streamTypeString);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private String getUrlParam(String playUrl, String paraTag)
    {
        if (null == playUrl || null == paraTag || 0 == playUrl.length() || 0 == paraTag.length())
        {
            return "";
        }

        String returnValue = "";
        String tempUrl = playUrl.toLowerCase();

        tempUrl = tempUrl.replaceAll("\\s+", "");

        // Every segment is checked and the last match wins, so a repeated key returns its final
        // value. "userid=" fails ".+" and yields "".
        String[] arr = tempUrl.split("[&;/|?]");
        for (String tempString1 : arr)
        {
            Logger.error(getClass().getSimpleName(), "tempString1: " + tempString1);
            // The ^ anchor keeps "xuserid=1" from matching "userid". paraTag is inserted into the
            // regex unescaped, which suits the plain letter keys above.
            Matcher m = Pattern.compile("^" + paraTag + "=.+", Pattern.DOTALL | Pattern.MULTILINE).matcher(tempString1);
            if (m.find())
            {
                Logger.error(getClass().getSimpleName(), "tempString2: " + m.group());
                returnValue = m.group().substring((paraTag + "=").length(), m.group().length());
            }
        }

        return returnValue;
    }

    @Override
    public void stopLive()
    {
        try
        {
            stopRealPlayInternal();
        }
        catch (SdkException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Throws when no preview is open. A failed SDK stop is only logged, and the handle and state
     * are reset either way.
     */
    private void stopRealPlayInternal() throws SdkException
    {
        checkSdkReady();

        checkRealPlayId();

        if (false == netSdk.NET_DVR_StopRealPlay(realPlayHandle))
        {
            Logger.error(TAG, "mHcNetSDK NET_DVR_StopRealPlay failed!ErrorCode: " + netSdk.NET_DVR_GetLastError());
        }

        realPlayHandle = NO_PORT;
        playState = 2;
    }
    
    /**
     * netSdk is set only by initSdk, so every control call fails with code 1000 until a start has
     * run.
     */
    private void checkSdkReady() throws SdkException
    {
        if (null == netSdk)
        {
            throw new SdkException("HcNetSDK handle failed!", 1000);
        }
    }
    
    private void checkRealPlayId() throws SdkException
    {
        if (NO_PORT == realPlayHandle)
        {
            throw new SdkException("HcNetSDK PlayId Error!", 1000);
        }    	
    }

    private void checkPlaybackId() throws SdkException
    {
        if (NO_PORT == playbackHandle)
        {
            throw new SdkException("HcNetSDK PlayId Error!", 1000);
        }    	
    }

    /**
     * Follows the same three steps as startLive, but reads starttime and endtime in epoch
     * milliseconds instead of streamtype.
     */
    @Override
    public void startPlayback(Uri playUri) throws SdkException
    {
        /* step1. 初始化SDK */
        initSdk();
        
        /* step2. 设置当前点播URL */
        if (false == parsePlaybackUrl(playUri.toString()))
        {
            throw new SdkException("initialize(url) parse failed!", 1002);
        }

        /* step3. 产品Create(Preview/Playback) */
        startPlaybackInternal(startTime, endTime);
    }

    private void startPlaybackInternal(long startTime, long endTime) throws SdkException
    {
        checkSdkReady();

        // Both ends must be positive and start strictly before end. A URL missing either time
        // leaves 0 and fails here with 1003.
        if ((startTime <= 0) || (endTime <= 0) || (startTime >= endTime))
        {
            throw new SdkException("StartTime and endTime error! StartTime: " + startTime + "EndTime: " + endTime,
                1003);
        }

        NET_DVR_TIME startNetDvrTime = toNetSdkTime(startTime);
        NET_DVR_TIME endNetDvrTime = toNetSdkTime(endTime);
        if (null == startNetDvrTime || null == endNetDvrTime)
        {
            throw new SdkException("startNetSDKForPlayback() StartTime and endTime error! ",
                1003);
        }

        /*  根据时间回放 */
        playbackHandle = netSdk.NET_DVR_PlayBackByTime(userId, channelNo, startNetDvrTime, endNetDvrTime);
        // Only -1 counts as failure here, while the preview start rejects any negative handle.
        if (NO_PORT == playbackHandle)
        {
            throw new SdkException("mHcNetSDK  NET_DVR_PlayBackByTime failed!", netSdk.NET_DVR_GetLastError());
        }

        /* 设置播放回调为自定义数据类型（不解码） */
        if (false == netSdk.NET_DVR_SetPlayDataCallBack(playbackHandle, this))
        {
            throw new SdkException("mHcNetSDK  NET_DVR_SetPlayDataCallBack failed!", netSdk.NET_DVR_GetLastError());
        }

        /* 1: start playing */
        if (false == netSdk.NET_DVR_PlayBackControl_V40(playbackHandle, 1, null, 0, null))
        {
            throw new SdkException("mHcNetSDK  NET_DVR_PlayBackControl_V40 failed!", netSdk.NET_DVR_GetLastError());
        }

        // Set only after the stream is opened, its data callback attached and play started.
        playState = 3;
    }

    /**
     * Has the same partial-update behaviour as parseRealPlayUrl. Times are parsed as long, so
     * millisecond timestamps beyond int range are accepted.
     */
    private boolean parsePlaybackUrl(String aPlayUrl)
    {
        String playUrl = aPlayUrl.replaceAll(" ", "");

        try
        {
            // 设置用户登陆ID
            String userIdConfig = getUrlParam(playUrl, userIdKey);
            if (userIdConfig.equals(""))
            {
                userId = 0;
            }
            else
            {
                userId = Integer.valueOf(userIdConfig);
            }

            // 设置通道号
            String channelString = getUrlParam(playUrl, channelNoKey);
            if (channelString.equals(""))
            {
                channelNo = 0;
            }
            else
            {
                channelNo = Integer.valueOf(channelString);
            }

            // 设置起始时间
            String startTimeString = getUrlParam(playUrl, startTimeKey);
            if (startTimeString.equals(""))
            {
                startTime = 0;
            }
            else
            {
                
                startTime = Long.valueOf(startTimeString);
            }

            // 设置结束时间
            String endTimeString = getUrlParam(playUrl, endTimeKey);
            if (endTimeString.equals(""))
            {
                endTime = 0;
            }
            else
            {
                endTime = Long.valueOf(endTimeString);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

	/**
	 * Uses Calendar in the default time zone and drops milliseconds. Calendar.MONTH counts from 0,
	 * so month index 2 is stored as 3.
	 */
	private NET_DVR_TIME toNetSdkTime(long time)
	{
		// Non-positive input returns null, which startPlaybackInternal turns into a 1003 error.
		if (time <= 0)
		{
			return null;
		}

		Calendar cTime = Calendar.getInstance();
		cTime.setTimeInMillis(time);
		NET_DVR_TIME netTime = new NET_DVR_TIME();
		netTime.dwYear = cTime.get(Calendar.YEAR);
		netTime.dwMonth = cTime.get(Calendar.MONTH) + 1;
		netTime.dwDay = cTime.get(Calendar.DAY_OF_MONTH);
		netTime.dwHour = cTime.get(Calendar.HOUR_OF_DAY);
		netTime.dwMinute = cTime.get(Calendar.MINUTE);
		netTime.dwSecond = cTime.get(Calendar.SECOND);

		return netTime;
	}

    @Override
    public void stopPlayback()
    {
        // Swallows every exception, so locate can call it even when no playback handle exists.
        try
        {
            stopPlaybackInternal();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void stopPlaybackInternal() throws SdkException
    {
        checkSdkReady();

        checkPlaybackId();

        if (false == netSdk.NET_DVR_StopPlayBack(playbackHandle))
        {
            Logger.error(TAG, "mHcNetSDK NET_DVR_StopPlayBack failed!ErrorCode: " + netSdk.NET_DVR_GetLastError());
        }

        playbackHandle = NO_PORT;
        // Sets state 4 rather than 2, so after stopping playback locate will not try to stop
        // again.
        playState = 4;
    }

    @Override
    public void resumePlayback() throws SdkException
    {
        // Each playback control first needs the SDK and an open playback handle, otherwise it
        // throws SdkException 1000.
        checkSdkReady();

        checkPlaybackId();

        /* 4: resume */
        if (false == netSdk.NET_DVR_PlayBackControl_V40(playbackHandle, 4, null, 0, null))
        {
            throw new SdkException("mHcNetSDK  NET_DVR_PlayBackControl_V40 Play Resume failed!",
                netSdk.NET_DVR_GetLastError());
        }
    }

    @Override
    public void pausePlayback() throws SdkException
    {
        checkSdkReady();

        checkPlaybackId();

        /* 3: pause */
        if (false == netSdk.NET_DVR_PlayBackControl_V40(playbackHandle, 3, null, 0, null))
        {
            throw new SdkException("mHcNetSDK  NET_DVR_PlayBackControl_V40 Play Pause failed!",
                netSdk.NET_DVR_GetLastError());
        }
    }

    @Override
    public void fastForward() throws SdkException
    {
        checkSdkReady();

        checkPlaybackId();

        /* 5: fast */
        if (false == netSdk.NET_DVR_PlayBackControl_V40(playbackHandle, 5, null, 0, null))
        {
            throw new SdkException("mHcNetSDK  NET_DVR_PlayBackControl_V40 Play Fast failed!",
                netSdk.NET_DVR_GetLastError());
        }
    }

    @Override
    public void slowPlayback() throws SdkException
    {
        checkSdkReady();

        checkPlaybackId();

        /* 6: slow */
        if (false == netSdk.NET_DVR_PlayBackControl_V40(playbackHandle, 6, null, 0, null))
        {
            throw new SdkException("mHcNetSDK  NET_DVR_PlayBackControl_V40 Play Slow failed!",
                netSdk.NET_DVR_GetLastError());
        }
    }

    /**
     * Seeks by restarting playback at startTime + offset with the same endTime. Example: startTime
     * 1000000 and offset 30000 restart at 1030000. The field is not moved, so repeated seeks stay
     * relative to the URL's start.
     */
    @Override
    public void locate(long offset) throws SdkException
    {
        // Only an active playback (state 3) is stopped first; from any other state a new playback
        // handle is opened directly.
        if (3 == playState)
        {
            stopPlayback();
        }

        // An offset of endTime - startTime or more, or one that makes the sum non-positive, fails
        // the range check with 1003.
        startPlaybackInternal(offsetTime(offset), endTime);
    }

    @Override
    public void locateByUrl(long offset, Uri aPlayUrl) throws SdkException
    {

        if (3 == playState)
        {
            stopPlayback();
        }

        /* step2. 设置当前点播URL */
        if (false == parsePlaybackUrl(aPlayUrl.toString()))
        {
            throw new SdkException("initialize(url) parse failed!", 1002);
        }

        startPlaybackInternal(offsetTime(offset), endTime);
    }

    private long offsetTime(long offset)
    {
        return startTime + offset;
    }

    @Override
    public int getProgress() throws SdkException
    {
        // Only the SDK is checked, so the SDK receives whatever playbackHandle holds, NO_PORT
        // included.
        checkSdkReady();

        return netSdk.NET_DVR_GetPlayBackPos(playbackHandle);
    }

    @Override
    public boolean startRecording(String recordDiskDir, String fileName)
    {
        // Recording is allowed only during preview (1) or playback (3).
        if ((1 != playState) && (3 != playState))
        {
            return false;
        }

        /* 录像地址 */
        if (false == openOutputFile(recordDiskDir, fileName))
        {
            return false;
        }
        // writeData needs the header captured by onStreamData. A recording started before the SDK
        // has sent NET_DVR_SYSHEAD fails, and the file just created is deleted.
        if (false == writeData(outputFile))
        {
            deleteOutputFile();
            return false;
        }

        // Set last, so onStreamData appends payload only after the header has gone to the file.
        recording = true;

        return true;
    }

    @Override
    public void stopRecording()
    {
        if (!recording)
        {
            return;
        }

        recording = false;
        closeOutput();
    }

    private void closeOutput()
    {
        // In converter mode the converter is stopped and released, and outputFile is left as is.
        // Without a converter handle it returns at once.
        if (useConverter) 
        {
            if ((NO_HANDLE == convertHandle) || (null == streamConvert))
            {
                return;
            }
            streamConvert.Stop(convertHandle);
            streamConvert.Release(convertHandle);
            convertHandle = NO_HANDLE;
        } 
        else 
        {
            // Flushes and closes the stream; both fields are cleared in finally even if close
            // throws.
            try 
            {
                if (null != outputStream) 
                {
                    outputStream.flush();
                    outputStream.close();
                }
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            } 
            finally 
            {
                outputStream = null;
                outputFile = null;
            }
        }
    }

    /**
     * An empty directory or file name fails. The path is dir + separator + name, and an existing
     * file is kept here.
     */
    private boolean openOutputFile(String autoSaveDir, String fileName)
    {
        if ((null == autoSaveDir) || ("".equals(autoSaveDir)))
        {
            return false;
        }

        if ((null == fileName) || ("".equals(fileName)))
        {
            return false;
        }

        try 
        {
            String filePath = autoSaveDir + File.separator + fileName;

            outputFile = new File(filePath);
            if (null != outputFile) 
            {
                if (!outputFile.exists()) 
                {
                    outputFile.createNewFile();
                }
            }
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
            outputFile = null;
            return false;
        }

        return true;
    }

    private boolean writeData(File file) 
    {
        if ((null == file) || (null == dataBuffer))
        {
            return false;
        }

        /* 数据写入文件 */
        byte[] dataToWrite = dataBuffer.array();
        if (null == dataToWrite || 0 == dataToWrite.length)
        {
            dataBuffer = null;
            return false;
        }

        // Picks the recording mode from the header.
        if (isHikContainer(dataToWrite))
        {
            useConverter = true;
            if (null == streamConvert)
            {
                return false;
            }
            // Creates the converter from the header bytes and has it write to the file's absolute
            // path. If Start fails, the handle is released and reset, but useConverter stays true.
            convertHandle = streamConvert.Create(dataToWrite, dataToWrite.length, 2);
            if (NO_HANDLE == convertHandle)
            {
                return false;
            }
            if (!streamConvert.Start(convertHandle, null, file.getAbsolutePath())) 
            {
                streamConvert.Release(convertHandle);
                convertHandle = NO_HANDLE;
                return false;
            }
        } 
        else 
        {
            useConverter = false;
            try 
            {
                // An existing stream is reused. Otherwise FileOutputStream opens the file and
                // truncates any earlier content.
                if (null == outputStream) 
                {
                    outputStream = new FileOutputStream(file);
                }
                // The header is written first so the packets that onStreamData appends follow it.
                outputStream.write(dataToWrite, 0, dataToWrite.length);
            }
            catch (Exception e) 
            {
                // Clears both the stream and the header, so the next recording needs a fresh
                // NET_DVR_SYSHEAD packet.
                e.printStackTrace();
                outputStream = null;
                dataBuffer = null;
                return false;
            }
        }

        return true;
    }

    /**
     * Tests whether the header byte at index 8 equals 4. A header shorter than nine bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean isHikContainer(byte[] dataBuf) 
    {
        return (4 == dataBuf[8]);
    }

    /**
     * Both callbacks ignore the SDK handle and share one path, so live and playback data are
     * handled the same way.
     */
    @Override
    public void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize)
    {
        onStreamData(iDataType, pDataBuffer, iDataSize);
    }

    @Override
    public void fPlayDataCallBack(int iPlaybackHandle, int iDataType, byte[] pDataBuffer, int iDataSize)
    {
        onStreamData(iDataType, pDataBuffer, iDataSize);
    }

    private void onStreamData(int dataType, byte[] data, int size)
    {
        // The listener gets every packet before any filtering, including headers and null or empty
        // ones.
        if (null != callback)
        {
            callback.onDataCallback(dataType, data, size);
        }

        if ((null == data) || (size <= 0))
        {
            return;
        }

        // Copies exactly size bytes so dataBuffer keeps the header even after the passed array
        // changes. The header is not written here; writeData writes it.
        if (HCNetSDK.NET_DVR_SYSHEAD == dataType)
        {
            byte[] header = new byte[size];
            System.arraycopy(data, 0, header, 0, size);
            dataBuffer = ByteBuffer.wrap(header);
            return;
        }

        // The field is read once so the null check and the write use the same reference, even if
        // closeOutput clears outputStream in between.
        FileOutputStream stream = outputStream;
        // Appends only in direct-stream mode; in converter mode nothing is written here.
        if (recording && !useConverter && (null != stream))
        {
            try
            {
                stream.write(data, 0, size);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The result of delete() is ignored, so outputFile is cleared even when the file could not be
     * removed.
     */
    private void deleteOutputFile()
    {
        try
        {
            if (null == outputFile)
            {
                return;
            }

            outputFile.delete();
            outputFile = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
