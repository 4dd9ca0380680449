/*
 * Drives a single RTSP engine handle: startLive or startPlayback gets the RtspClient instance,
 * creates an engine registered with this object as its callback, and starts either a live stream
 * or a by-time playback whose window and credentials are parsed from the URI. The handle, state
 * and progress fields are shared by every control method, and each control method throws once the
 * handle is back at -1. The client calls onDataCallBack and onMessageCallBack. Data goes to the
 * PlayControl callback and, while recording, the saved header and then stream packets are written
 * to a file. startRecording needs a started session and a header packet that has already arrived.
 */
package com.mobile.playback;

import android.net.Uri;
import android.util.Log;

import com.hik.mcrsdk.rtsp.ABS_TIME;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hik.mcrsdk.rtsp.RtspClientCallback;
import com.mobile.error.ConversionException;
import com.mobile.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RtspEngine implements RtspClientCallback, PlaybackController
{

	/**
	 * Sentinel for engineHandle meaning no engine is held; createRtspClientEngine returning it is
	 * treated as failure.
	 */
	private final int invalidId;

	private final String startTimeKey;

	private final String endTimeKey;

	private final String deviceNameKey;

	private final String devicePasswordKey;

	/**
	 * Session states. The engine starts in statePlaybackStopped, and startRecording accepts only
	 * the two started states.
	 */
	private final int stateLiveStarted;

	private final int stateLiveStopped;

	private final int statePlaybackStarted;

	private final int statePlaybackStopped;

	/**
	 * progress only ever holds one of these two: minProgress at construction and after
	 * stopRtspPlayback, maxProgress once message type 256 arrives.
	 */
	private final int maxProgress;

	private final int minProgress;

	/**
	 * Playback window parsed from the URI; null when the parameter is absent or not positive, and
	 * startRtspPlayback then throws.
	 */
	private ABS_TIME startTime;

	private ABS_TIME endTime;

	private String deviceName;

	private String devicePassword;

	private int state;

	private int engineHandle;

	/**
	 * Set only after the header is written; while true, type-2 packets are appended to outputFile.
	 */
	private boolean recording;

	private int progress;

	private String url;

	private File outputFile;

	/**
	 * Copy of the latest type-1 packet, sized exactly to it so array() yields only those bytes;
	 * each new header replaces it.
	 */
	private ByteBuffer pendingBuffer;

	/**
	 * Opened by writeBuffer and reused by writeToFile, so the header precedes every packet in the
	 * file.
	 */
	private FileOutputStream outputStream;

	private RtspClient client;

	private PlayControl callback;

	RtspEngine()
	{
		invalidId = -1;
		startTimeKey = "starttime";
		endTimeKey = "endtime";
		deviceNameKey = "devicename";
		devicePasswordKey = "devicepassword";
		stateLiveStarted = 1;
		stateLiveStopped = 2;
		statePlaybackStarted = 3;
		statePlaybackStopped = 4;
		maxProgress = 100;
		minProgress = 0;
		startTime = null;
		endTime = null;
		deviceName = "";
		devicePassword = "";
		state = statePlaybackStopped;
		engineHandle = invalidId;
		recording = false;
		progress = minProgress;
		url = "";
		outputFile = null;
		pendingBuffer = null;
		outputStream = null;
		client = null;
		callback = null;
	}

	private void initClient() throws ConversionException
	{
		client = RtspClient.getInstance();
		if (client == null)
			throw new ConversionException("initialize() RtspClinet is null!", 1000);
		else
			return;
	}

	public void setCallback(PlayControl callbackController)
	{
		callback = callbackController;
	}

	public void startLive(Uri uri) throws ConversionException
	{
		Logger.debug("PNetSDKEngine", "liveStart(), uri:" + uri.toString());
		initClient();
		startRtspEngine(uri);
	}

	private void startRtspEngine(Uri uri) throws ConversionException
	{
		if (uri == null)
			throw new ConversionException("PNetSDKEngine start failed!", 1001);
		if (client == null)
			throw new ConversionException("startRtspEngine() RtspClient is null!", 1000);
		// The returned handle is required by every later client call on this session.
		engineHandle = client.createRtspClientEngine(this, 3);
		if (invalidId == engineHandle)
			throw new ConversionException("RtspClient createRtspClientEngine failed!", client.getLastError());
		if (!client.startRtspProc(engineHandle, uri.toString()))
		{
			// The error code is read before the engine is released and the handle reset, so the
			// exception carries the start failure's code and later calls see no engine.
			int i = client.getLastError();
			client.releaseRtspClientEngineer(engineHandle);
			engineHandle = invalidId;
			throw new ConversionException("RtspClient startRtspProc failed!", i);
		} else
		{
			state = stateLiveStarted;
			return;
		}
	}

	public void stopLive()
	{
		try
		{
			stopRtspEngine();
		} catch (ConversionException conversionexception)
		{
			conversionexception.printStackTrace();
		}
	}

	private void stopRtspEngine() throws ConversionException
	{
		if (client == null)
			throw new ConversionException("stopRtspEngine() RtspClient is null!", 1000);
		// stopLive and stopPlayback catch these and only print them, so stopping without an engine
		// is otherwise a no-op.
		if (invalidId == engineHandle)
			throw new ConversionException("stopRtspEngine() RtspClient is null!", 1003);
		client.stopRtspProc(engineHandle);
		client.releaseRtspClientEngineer(engineHandle);
		engineHandle = invalidId;
		state = stateLiveStopped;
	}

	public boolean startRecording(String path, String filename)
	{
		// Recording is only allowed on a started session.
		if (state != stateLiveStarted && state != statePlaybackStarted)
			return false;
		if (!createOutputFile(path, filename))
			return false;
		// Fails when no header has arrived yet; the just-created file is then deleted so no empty
		// recording remains.
		if (!writeBuffer(outputFile))
		{
			deleteOutputFile();
			return false;
		} else
		{
			recording = true;
			return true;
		}
	}

	public void stopRecording()
	{
		if (!recording)
		{
			return;
		} else
		{
			recording = false;
			closeFile();
			return;
		}
	}

	private void closeFile()
	{
		if (outputStream == null)
			return;
		try
		{
			outputStream.flush();
			outputStream.close();
		} catch (IOException ioexception)
		{
			ioexception.printStackTrace();
		} finally
		{
			// Cleared even if flush or close fails, so the next recording starts with a fresh
			// stream.
			outputStream = null;
			outputFile = null;
		}
	}

	private boolean createOutputFile(String path, String filename)
	{
		if (path == null || path.equals("") || filename == null || filename.equals(""))
			return false;
		try
		{
			// An existing file is kept by createNewFile, but FileOutputStream later opens it
			// without append, so its contents are replaced.
			outputFile = new File(path + File.separator + filename);
			if (outputFile != null && !outputFile.exists())
				outputFile.createNewFile();
			return true;
		} catch (IOException ioexception)
		{
			ioexception.printStackTrace();
			outputFile = null;
			return false;
		}
	}

	private boolean writeBuffer(File file)
	{
		// Without a saved header there is nothing to start the file with, so recording is refused.
		if (file == null || pendingBuffer == null)
			return false;
		byte data[] = pendingBuffer.array();
		if (data != null)
			try
			{
				if (outputStream == null)
					outputStream = new FileOutputStream(file);
				outputStream.write(data, 0, data.length);
				return true;
			} catch (Exception exception)
			{
				exception.printStackTrace();
				// Dropping the header means a retry waits for the next type-1 packet.
				outputStream = null;
				pendingBuffer = null;
				return false;
			}
		else
			pendingBuffer = null;
		return false;
	}

	private void deleteOutputFile()
	{
		try
		{
			if (outputFile == null)
				return;
			outputFile.delete();
			outputFile = null;
		} catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public void startPlayback(Uri uri) throws ConversionException
	{
		if (uri == null)
			throw new ConversionException("PNetSDKEngine start failed!", 1001);
		Logger.debug("PNetSDKEngine", "playbackStart(), uri:" + uri.toString());
		initClient();
		if (!parseUrl(uri.toString()))
		{
			throw new ConversionException("initialize(url) parse failed!", 1002);
		} else
		{
			startRtspPlayback(startTime, endTime);
			return;
		}
	}

	private boolean parseUrl(String url)
	{
		if (url == null || url.equals(""))
			return false;
		try
		{
			// The base URL is the text before the first literal "|&"; the parameters below are
			// searched in the whole string.
			String parts[] = url.split("\\|&");
			if (parts == null || parts.length == 0 || parts[0].equals(""))
				return false;
			this.url = parts[0];
			startTime = parseTime(url, startTimeKey);
			endTime = parseTime(url, endTimeKey);
			deviceName = extractParam(url, deviceNameKey);
			devicePassword = extractParam(url, devicePasswordKey);
			return true;
		} catch (Exception exception)
		{
			exception.printStackTrace();
			return false;
		}
	}

	private ABS_TIME parseTime(String url, String timeKey)
	{
		String s = extractParam(url, timeKey);
		long l;
		// An absent parameter becomes 0 and so null below; a non-numeric one throws
		// NumberFormatException, which parseUrl catches and turns into false.
		if (s.equals(""))
			l = 0L;
		else
			l = Long.valueOf(s).longValue();
		return toAbsTime(l);
	}

	private ABS_TIME toAbsTime(long time)
	{
		Calendar calendar;
		// Zero or negative milliseconds mean no time.
		if (time <= 0L)
			return null;
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		ABS_TIME abs_time = new ABS_TIME();
		abs_time.setYear(calendar.get(Calendar.YEAR));
		// Calendar months count from 0, so one is added here and toLocateTime subtracts it back;
		// the default time zone applies.
		abs_time.setMonth(1 + calendar.get(Calendar.MONTH));
		abs_time.setDay(calendar.get(Calendar.DAY_OF_MONTH));
		abs_time.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		abs_time.setMinute(calendar.get(Calendar.MINUTE));
		abs_time.setSecond(calendar.get(Calendar.SECOND));
		return abs_time;
	}

	private String extractParam(String url, String tag)
	{
		if (url == null || tag == null || url.length() == 0 || tag.length() == 0)
			return "";
		String s = "";
		// The whole string is lowercased and stripped of whitespace, then split on & ; / and |, so
		// returned values are lowercase. A segment "DeviceName = Cam1" becomes "devicename=cam1",
		// matches, and substring(11) yields "cam1". When a tag appears twice, the last match wins.
		String parts[] = url.toLowerCase().replaceAll("\\s+", "").split("[&;/|]");
		for (int k = 0; k < parts.length; k++)
		{
			String s1 = parts[k];
			Matcher matcher = Pattern.compile("^" + tag + "=.+", Pattern.MULTILINE | Pattern.DOTALL).matcher(s1);
			if (matcher.find())
			{
				String group = matcher.group();
				s = matcher.group().substring(1 + tag.length(), group.length());
			}
		}
		return s;
	}

	private void startRtspPlayback(ABS_TIME startTime, ABS_TIME endTime) throws ConversionException
	{
		// Every parsed field is required, so a URI lacking credentials or either time fails here
		// before an engine is created.
		if (url == null || url.equals("") || deviceName == null || deviceName.equals("") || devicePassword == null || devicePassword.equals("") || startTime == null || endTime == null)
			throw new ConversionException("startNetSDKPlayback() failed!", 1002);
		if (client == null)
			throw new ConversionException("startRtspEnginePlayback() RtspClient is null!", 1000);
		engineHandle = client.createRtspClientEngine(this, 3);
		if (invalidId == engineHandle)
		{
			throw new ConversionException("startRtspEnginePlayback() RtspClient is null!", 1003);
		} else
		{
			Logger.debug("PNetSDKEngine", (new StringBuilder("startRtspEngineForPlayback(), mUrl:")).append(url).toString());
			Logger.debug("PNetSDKEngine", (new StringBuilder("startRtspEngineForPlayback(), mDeviceName:")).append(deviceName).toString());
			// The password value is never logged.
			Logger.debug("PNetSDKEngine", "startRtspEngineForPlayback(), mDevicePassword:***");
			if (!client.playbackByTime(engineHandle, url, deviceName, devicePassword, startTime, endTime))
			{
				int i = client.getLastError();
				client.releaseRtspClientEngineer(engineHandle);
				engineHandle = invalidId;
				throw new ConversionException("RtspClient startRtspEnginePlayback failed!", i);
			} else
			{
				state = statePlaybackStarted;
				return;
			}
		}
	}

	public void stopPlayback()
	{
		try
		{
			stopRtspPlayback();
		} catch (ConversionException conversionexception)
		{
			conversionexception.printStackTrace();
		}
	}

	private void stopRtspPlayback() throws ConversionException
	{
		if (client == null)
			throw new ConversionException("playbackStop() RtspClient is null!", 1000);
		if (invalidId == engineHandle)
			throw new ConversionException("playbackStop() RtspClient is null!", 1003);
		client.stopRtspProc(engineHandle);
		client.releaseRtspClientEngineer(engineHandle);
		engineHandle = invalidId;
		// Progress goes back to 0 so a new playback does not report the previous one as finished.
		progress = minProgress;
		state = statePlaybackStopped;
	}

	public void resumePlayback() throws ConversionException
	{
		if (client == null)
			throw new ConversionException("playbackResume() RtspClient is null!", 1000);
		if (invalidId == engineHandle)
			throw new ConversionException("playbackResume() RtspClient is null!", 1003);
		if (!client.resume(engineHandle))
			throw new ConversionException("RtspClient resume failed!", client.getLastError());
		else
			return;
	}

	public void pausePlayback() throws ConversionException
	{
		if (client == null)
			throw new ConversionException("playbackPause() RtspClient is null!", 1000);
		if (invalidId == engineHandle)
			throw new ConversionException("playbackPause() RtspClient is null!", 1003);
		if (!client.pause(engineHandle))
			throw new ConversionException("RtspClient pause failed!", client.getLastError());
		else
			return;
	}

	public void fastForward() throws ConversionException
	{
		if (client == null)
			throw new ConversionException("playbackFast() RtspClient is null!", 1000);
		if (invalidId == engineHandle)
			throw new ConversionException("playbackFast() RtspClient is null!", 1003);
		if (!client.playbackFast(engineHandle))
			throw new ConversionException("RtspClient playbackFast failed!", client.getLastError());
		else
			return;
	}

	public void slowPlayback() throws ConversionException
	{
		if (client == null)
			throw new ConversionException("playbackSlow() RtspClient is null!", 1000);
		if (invalidId == engineHandle)
			throw new ConversionException("playbackSlow() RtspClient is null!", 1003);
		if (!client.playbackSlow(engineHandle))
			throw new ConversionException("RtspClient playbackSlow failed!", client.getLastError());
		else
			return;
	}

	public void locate(long interval) throws ConversionException
	{
		Logger.debug("PNetSDKEngine", "playbackLocate()");
		// A running playback is stopped and its engine released before a new one starts at the
		// offset.
		if (state == statePlaybackStarted)
		{
			Logger.debug("PNetSDKEngine", "playbackLocate() mNetSDKState == NETSDK_PLAYBACK_START_STATE");
			stopRtspPlayback();
		}
		// interval is milliseconds after startTime: for a start of 10:00:00 and 90000, playback
		// restarts at 10:01:30 with the same endTime, and sub-second parts are dropped by
		// toAbsTime.
		startRtspPlayback(toLocateTime(interval), endTime);
		state = statePlaybackStarted;
	}

	public void locateByUrl(long interval, Uri uri) throws ConversionException
	{
		Logger.debug("PNetSDKEngine", "playbackLocate()");
		if (state == statePlaybackStarted)
		{
			Logger.debug("PNetSDKEngine", "playbackLocate() mNetSDKState == NETSDK_PLAYBACK_START_STATE");
			stopRtspPlayback();
		}
		// The URI is parsed again, so url, both times and credentials are replaced and the offset
		// counts from the new startTime.
		if (!parseUrl(uri.toString()))
		{
			throw new ConversionException("initialize(url) parse failed!", 1002);
		} else
		{
			startRtspPlayback(toLocateTime(interval), endTime);
			state = statePlaybackStarted;
			return;
		}
	}

	private ABS_TIME toLocateTime(long dst)
	{
		// Rebuilds startTime as local-time milliseconds so the offset can be added.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, startTime.getYear());
		calendar.set(Calendar.MONTH, startTime.getMonth() - 1);
		calendar.set(Calendar.DAY_OF_MONTH, startTime.getDay());
		calendar.set(Calendar.HOUR_OF_DAY, startTime.getHour());
		calendar.set(Calendar.MINUTE, startTime.getMinute());
		calendar.set(Calendar.SECOND, startTime.getSecond());
		return toAbsTime(calendar.getTimeInMillis() + dst);
	}

	public int getProgress() throws ConversionException
	{
		// Only 0 or 100 by the shown code: finished or not, with no intermediate values.
		return progress;
	}

	public void onDataCallBack(int port, int type, byte data[], int size, int tag, int width, int height)
	{
		// The callback receives every packet, header included, before recording handles it.
		if (callback != null)
			callback.onDataCallback(type, data, size);
		dispatchData(type, data, size);
	}

	private void dispatchData(int type, byte data[], int size)
	{
		// Empty packets are ignored and neither replace the header nor reach the file.
		if (data == null || size == 0)
			return;
		switch (type)
		{
		default:
			break;
		case 1:
			// stream header, written first when a recording starts
			pendingBuffer = ByteBuffer.allocate(size);
			// Copies exactly size bytes, so the buffer holds that packet's header even if data is
			// longer.
			for (int j = 0; j < size; j++)
			{
				pendingBuffer.put(data[j]);
			}

			break;

		case 2:
			// Packets arriving before startRecording succeeds are not saved.
			if (recording)
				writeToFile(data, size);
			break;
		}
	}

	private boolean writeToFile(byte data[], int size)
	{
		if (data == null || size <= 0)
			return false;
		if (outputFile == null)
			return false;
		try
		{
			// Normally already open from writeBuffer; opened here only if that stream was cleared.
			if (outputStream == null)
				outputStream = new FileOutputStream(outputFile);
			outputStream.write(data, 0, size);
			return true;
		} catch (Exception exception)
		{
			exception.printStackTrace();
			return false;
		}
	}

	public void onMessageCallBack(int port, int type, int code, int tag, int error)
	{
		switch (type)
		{
		// Type 256 marks playback as fully progressed and is not forwarded to the callback.
		case 256:
			progress = maxProgress;
			Log.e(getClass().getSimpleName(), (new StringBuilder(" PLAYBACK_FINISH! ")).append(progress).toString());
			break;
		// Type 258 is forwarded with its code and a null third argument, like every other type.
		case 258:
			if (callback != null)
				callback.onMessageCallback(type, code, null);
			Log.e(getClass().getSimpleName(), (new StringBuilder(" RTSPCLIENT_MSG_CONNECTION_EXCEPTION ")).append(258).toString());
			break;

		// Any other type is forwarded unchanged; progress is left as it is.
		default:
			if (callback != null)
				callback.onMessageCallback(type, code, null);
			Log.e(getClass().getSimpleName(), (new StringBuilder(" PLAYBACK_FINISH! ")).append(progress).toString());
			break;
		}
	}
}
