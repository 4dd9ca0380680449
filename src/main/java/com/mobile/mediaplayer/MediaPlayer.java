package com.mobile.mediaplayer;

import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mobile.error.ConfigException;
import com.mobile.error.ConversionException;
import com.mobile.error.PlayerException;
import com.mobile.error.SdkException;

import java.io.File;
import java.util.Calendar;

/**
 * Base class for the players made by MediaPlayerFactory. Optional features have no-op defaults
 * that return null or 0, so a subclass overrides only the operations it supports.
 */
public abstract class MediaPlayer {

	/**
	 * Indicate that the play has started successfully
	 * 
	 */
	public static final int START_PLAY_SUCCESS = 1;

	/**
	 * Indicate that the play failed to start
	 * 
	 */
	public static final int START_PLAY_FAILED = 2;

	/**
	 * Indicate that the VOD file play has ended(VodPlayer)
	 * 
	 */
	public static final int VODPLAYER_PLAY_END = 101;

	/**
	 * Indicate file play has ended
	 * 
	 */
	public static final int FILE_PLAY_END = 100;

	/**
	 * Start player
	 * 
	 * @param surfaceView
	 * @throws PlayerException
	 * @throws SdkException
	 */
	public abstract void start(SurfaceView surfaceView) throws PlayerException, ConfigException, ConversionException, SdkException;

	/**
	 * This overload takes an explicit Uri; FilePlayer plays it, or its constructor Uri when it is null.
	 */
	public abstract void start(SurfaceView surfaceView, Uri uri) throws PlayerException, ConfigException, ConversionException, SdkException;

	/**
	 * Stop player
	 */
	public abstract void stop();

	/**
	 * The default does nothing; only players that support recording override it.
	 */
	public void startRecord(String fileName, String hall) throws PlayerException {
	}

	public void stopRecord() {
	}

	/**
	 * Pause play
	 * 
	 * @throws SdkException
	 * @throws ConversionException
	 * @throws ConfigException
	 */
	public abstract void pause() throws ConfigException, ConversionException, SdkException, PlayerException;

	/**
	 * Resume play
	 * 
	 * @throws SdkException
	 * @throws ConversionException
	 * @throws ConfigException
	 */
	public abstract void resume() throws ConfigException, ConversionException, SdkException, PlayerException;

	/**
	 * Play method: fast
	 * 
	 * @throws SdkException
	 * @throws ConversionException
	 * @throws ConfigException
	 * @throws PlayerException
	 */
	public abstract void fast() throws PlayerException, ConfigException, ConversionException, SdkException;

	/**
	 * Play method: slow
	 * 
	 * @throws SdkException
	 * @throws ConversionException
	 * @throws ConfigException
	 * @throws PlayerException
	 */
	public abstract void slow() throws PlayerException, ConfigException, ConversionException, SdkException;
	
	/**
	 * Create video surface
	 * 
	 * @throws PlayerException
	 * @throws ConfigException
	 */
	public void createViewSurface(SurfaceHolder surfaceHolder) throws ConfigException, PlayerException {
	}
	
	/**
	 * Destroy video surface
	 */
	public void destroyViewSurface() {
	}
	
	/**
	 * Start audio
	 * 
	 * @throws ConfigException
	 * @throws PlayerException
	 */
	public abstract void startAudio() throws ConfigException, PlayerException;

	/**
	 * Stop audio
	 */
	public abstract void stopAudio();

	/**
	 * Capture current picture
	 * 
	 * @param filePath
	 *            for export capture picture
	 * @param fileName
	 *            for capture picture name
	 * @throws ConfigException
	 * @throws PlayerException
	 */
	public abstract void capture(String filePath, String fileName) throws ConfigException, PlayerException;

	/**
	 * Capture current thumbnail image
	 * 
	 * @param filePath
	 *            for export capture picture
	 * @param fileName
	 *            for capture picture name
	 * @throws ConfigException
	 * @throws PlayerException
	 */
	public File captureThumbnailPicture(String filePath, String fileName) throws ConfigException, PlayerException {
		// null means this player does not produce thumbnails.
		return null;
	}

	/**
	 * Interface for getting the play status
	 * 
	 * @return Status of play
	 */
	public abstract int getState();

	/**
	 * Get the stream rate
	 * 
	 * @return the stream rate
	 */
	public abstract long getStreamRate();

	/**
	 * Get the OSD time
	 * 
	 * @return the OSD time, null is failed
	 * @throws ConfigException
	 * @throws PlayerException
	 */
	public Calendar getOSDTime() throws PlayerException, ConfigException {
		// The default returns null, which callers must treat as a failure.
		return null;
	}

	/**
	 * Get the file length
	 * 
	 * @return the file time
	 * @throws PlayerException
	 * @throws ConfigException
	 */
	public long getFileLengthOfTime() throws ConfigException, PlayerException {
		// The default 0 means the length is unknown, not an empty file.
		return 0;
	}

	/**
	 * Get the current played time(After the playback starts)
	 * 
	 * @return the current played time
	 * @throws PlayerException
	 * @throws ConfigException
	 */
	public long getPlayedTime() throws PlayerException, ConfigException {
		// The default 0 means the played time is unknown.
		return 0;
	}

	/**
	 * Set the current playback time
	 * 
	 * @throws SdkException
	 * @throws ConversionException
	 * @throws ConfigException
	 * @throws PlayerException
	 */
	public void setPlayedTime(long time) throws PlayerException, ConfigException, ConversionException, SdkException {
	}

	/**
	 * The default ignores both arguments.
	 */
	public void setPlayedTime(long time, Uri localfileUri) throws PlayerException, ConfigException, ConversionException, SdkException {
	}

	/**
	 * This is package-private; FilePlayer overrides it as protected.
	 */
	void setPlayPosition(float position) throws PlayerException, ConfigException {
	}

	/**
	 * The default 0.0f is returned when the player cannot report a position.
	 */
	protected float getPlayPosition() throws PlayerException, SdkException, ConfigException {
		return 0.0f;
	}
	
	/**
	 * Set player message callback
	 * 
	 * @throws PlayerException
	 */
	public abstract void setMessageCallback(MediaPlayerMessageCallback messageCallback) throws PlayerException;
}
