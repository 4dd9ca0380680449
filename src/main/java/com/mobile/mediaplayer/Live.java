/*
 * Plays a live stream: the constructor gets the shared Player instance and an engine built from
 * the Uri, and registers this object as the engine's callback. start stores the SurfaceView and
 * asks the engine to start the live stream. Data then arrives through onDataCallback: a type 1
 * block opens a player port on the view, and other blocks are fed to that port. The first frame
 * shown through onDisplay sets mIsOnPlay, which gates capture, recording, audio and the OSD time,
 * and stop tears the session down in a fixed order. mPlayerPort, mMediaPlayerState, mIsOnPlay,
 * mIsProcessStop and mPictureSize are shared between these paths.
 */
package com.mobile.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mobile.error.ConfigException;
import com.mobile.error.ConversionException;
import com.mobile.error.PlayerException;
import com.mobile.error.SdkException;
import com.mobile.log.Logger;
import com.mobile.playback.NetSdkEngineFactory;
import com.mobile.playback.PlayControl;
import com.mobile.playback.PlaybackController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * onDisplay is registered with the player for each opened port in openPlayer, so the display
 * callback and the engine data callbacks both drive this object's state.
 */
class Live extends MediaPlayer implements PlayControl, PlayerCallBack.PlayerDisplayCB {
	/**
	 * Taken from the runtime class, so a subclass logs under its own simple name.
	 */
	private final String TAG = getClass().getSimpleName();
	/********************* Constant ************************/
	protected final int ERROR_HANDLE = -1;
	/** Input stream times */
	private final int INPUT_STREAM_TIME = 15;
	/** Thumbnail directory name */
	private final String THUMBNAILDIR = "thumbnails";
	/**
	 * Every unsupported operation below throws a PlayerException with this message and code 2.
	 */
	private final String NOT_SUPPORTED_OPERATION = "Not supported operation!";
	/** thumbnail picture width 88 */
	private final int THUMBNAIL_PICTURE_WIDTH = 88;
	/** thumbnail picture height 72 */
	private final int THUMBNAIL_PICTURE_HEIGHT = 72;
	/** MediaPlayer state, 1 Mean stop, 0 Mean begining */
	protected final int MEDIAPLAYER_STATE_STATE = 0;
	/**
	 * mMediaPlayerState starts at this value, and both start overloads proceed only from it.
	 */
	protected final int MEDIAPLAYER_STOP_STATE = 1;
	/** MediaPlayer buffer capacity, 5M */
	private final int MEDIAPLAYER_BUFFER_CAPACITY = 1024 * 1024 * 5;
	/** Picture JPEG quality */
	private final int PICTURE_QUALITY = 100;
	/** Play wait time, 10ms */
	protected final int WAITTING_TIME = 10;

	/********************* Instance ************************/
	/** MediaPlayer play port */
	protected int mPlayerPort = -1;
	/** Input stream times */
	private int mStreamInputTimes = INPUT_STREAM_TIME;
	/** Uri info */
	private Uri mUri = null;

	/** MediaPlayer handle */
	protected Player mPlayerHandle = null;
	/** MediaPlayer SurfaceView */
	private SurfaceView mPlayerView = null;
	/** MediaPlayer class state stop, 1 is stop */
	protected int mMediaPlayerState = MEDIAPLAYER_STOP_STATE;
	/** MediaPlayer is on play, true Mean live or play record back */
	protected boolean mIsOnPlay = false;
	/** MediaPlayer Player surface destroy mark */
	private boolean mPlayerSurfaceDestroyMark = false;
	/** JPEG picture size */
	private int mPictureSize = 0;
	/** Stream rate */
	private long mStreamDataBlock = 0;
	/**
	 * Set by createThumbnailFile, returned by captureThumbnailPicture, and set back to null
	 * whenever creating or writing the thumbnail fails.
	 */
	private File mPicThumbnailFile = null;
	/**
	 * Set by createPictureFile for capture, and cleared when the file cannot be created or
	 * written.
	 */
	private File mPictureFile = null;

	/** NetSDK engine handle */
	protected PlaybackController mNetSDKEngine = null;
	/** Message call back */
	protected MediaPlayerMessageCallback mMessageCallback = null;

	/** Is the first frame drawed */
	protected boolean mIsFirstFrameDraw = false;
	/**
	 * Set at the top of stop and cleared by start; processStreamData checks it on each pass of its
	 * retry loop, so feeding stops once a stop has begun.
	 */
	protected boolean mIsProcessStop = false;

	/**************************** Constructor of player ************************/
	protected Live(Uri uri) throws PlayerException {
		// Any failure in initialize propagates, so no instance exists without a Uri, a Player
		// instance and an engine.
		initialize(uri);
	}

	/**************************** Public method of player **********************/
	private void initialize(Uri uri) throws PlayerException {
		// A null Uri is rejected with code 6 before anything else is acquired.
		if (null == uri) {
			Logger.debug(TAG, "initialize() null == uri");
			throw new PlayerException("initialize() Uri is null!", 6);
		} else {
			mUri = uri;
		}

		// Only the shared Player instance is obtained here; a port on it is taken later, in
		// openPlayer, when a stream header arrives.
		mPlayerHandle = Player.getInstance();
		if (null == mPlayerHandle) {
			throw new PlayerException("initialize() Player handle is null!", 3);
		}

		// checkNetSDKHandle turns a null engine from the factory into a PlayerException with code
		// 5.
		mNetSDKEngine = NetSdkEngineFactory.createEngine(uri);
		checkNetSDKHandle();
		// Registering this object here means stream data and messages for the engine come back
		// through onDataCallback and onMessageCallback.
		mNetSDKEngine.setCallback(this);
		Logger.debug(TAG, "initialize() success");
	}

	/**
	 * mIsOnPlay is not set here; it becomes true only when the first frame is displayed, so a
	 * successful start does not yet allow capture or recording.
	 */
	@Override
	public synchronized void start(SurfaceView playerView)
			throws SdkException, PlayerException, ConversionException {
		// A call while already started is only logged and returns without an exception.
		if (!checkIsStopState()) {
			Logger.error(TAG, "start(), not stop state");
			return;
		} else {
			// Clearing the flag left by a previous stop lets the input loop in processStreamData
			// feed data again.
			mIsProcessStop = false;
			setStartState();
		}
		// The state is moved back to stop so a later start with a valid view is not ignored.
		if (null == playerView) {
			setStopState();
			Logger.error(TAG, "start(), live start failed");
			throw new PlayerException("start() live start failed!", 1);
		}
		mPlayerView = playerView;

		// On any of the three failures the state returns to stop before rethrowing, so the caller
		// can try start again.
		try {
			startNetSDK();
		} catch (SdkException e) {
			setStopState();
			stopCheckThread();
			throw e;
		} catch (ConversionException e) {
			setStopState();
			stopCheckThread();
			throw e;
		} catch (PlayerException e) {
			setStopState();
			stopCheckThread();
			throw e;
		}
	}

	/**
	 * mUri is replaced before the state check, so even a call that is ignored because playback is
	 * running changes the Uri a later startNetSDK passes to the engine.
	 */
	@Override
	public void start(SurfaceView playerView, Uri Uri)
			throws PlayerException, ConfigException, ConversionException,
			SdkException {
		mUri = Uri;
		if (!checkIsStopState()) {
			return;
		} else {
			mIsProcessStop = false;
			setStartState();
		}
		if (null == playerView) {
			setStopState();
			throw new PlayerException("start() live start failed!", 1);
		}
		mPlayerView = playerView;

		try {
			startNetSDK();
		} catch (SdkException e) {
			setStopState();
			stopCheckThread();
			throw e;
		} catch (ConversionException e) {
			setStopState();
			stopCheckThread();
			throw e;
		} catch (PlayerException e) {
			setStopState();
			stopCheckThread();
			throw e;
		}
	}

	/**
	 * Passes the current mUri to the engine; it is the single point both start overloads use to
	 * begin the live stream.
	 */
	protected void startNetSDK() throws SdkException, ConversionException,
			PlayerException {
		checkNetSDKHandle();
		mNetSDKEngine.startLive(mUri);
	}

	/**
	 * The order matters: recording is stopped while the engine and mIsOnPlay still exist, then the
	 * engine is stopped and released, the byte count is reset and the player port is closed.
	 * mIsProcessStop is set even when already stopped, so it stays true until the next start.
	 */
	@Override
	public synchronized void stop() {
		mIsProcessStop = true;
		if (checkIsStopState()) {
			return;
		}
		// stopRecord needs mIsOnPlay and a non-null engine, so it must come before stopNetSDK
		// clears the engine and before mIsOnPlay is reset.
		stopRecord();
		stopNetSDK();
		cleanStreamRate();
		closePlayer();
		mIsOnPlay = false;
		setStopState();
	}

	/**
	 * After this runs mNetSDKEngine is null, and since the engine is only created in initialize, a
	 * later start fails in checkNetSDKHandle with code 5.
	 */
	protected void stopNetSDK() {
		try {
			checkNetSDKHandle();
			mNetSDKEngine.stopLive();
			mNetSDKEngine = null;
		} catch (PlayerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not supported operation!
	 */
	@Override
	public void resume() throws PlayerException, SdkException,
			ConversionException, ConfigException {
		// Live streams have no pause or resume here; code 2 is shared by every unsupported call.
		throw new PlayerException(NOT_SUPPORTED_OPERATION, 2);
	}

	/**
	 * Not supported operation!
	 */
	@Override
	public void pause() throws PlayerException, ConfigException, SdkException,
			ConversionException {
		throw new PlayerException(NOT_SUPPORTED_OPERATION, 2);
	}

	/**
	 * Rebinds a new surface to the port opened by the stream header; before a header has opened a
	 * port, checkPlayerHandle throws code 4.
	 */
	@Override
	public void createViewSurface(SurfaceHolder surfaceHolder)
			throws ConfigException, PlayerException {

		// The mark is cleared before the rebind, so stream input resumes even if setDisplayRegion
		// below fails.
		mPlayerSurfaceDestroyMark = false;
		checkPlayerHandle();
		mPlayerHandle.setVideoWindow(mPlayerPort, 0, surfaceHolder);
		// On failure the player's last error for this port is carried in the ConfigException.
		if (!mPlayerHandle.setDisplayRegion(mPlayerPort, 0, null,
				surfaceHolder, 1)) {
			throw new ConfigException(
					"player setDisplayRegion failed and ErrorCode: ",
					mPlayerHandle.getLastError(mPlayerPort));
		}
	}

	/**
	 * Setting the mark first makes processStreamData drop incoming blocks while no surface exists;
	 * detaching errors are only printed.
	 */
	@Override
	public void destroyViewSurface() {
		mPlayerSurfaceDestroyMark = true;
		try {
			checkPlayerHandle();
			mPlayerHandle.setVideoWindow(mPlayerPort, 0, null);
			mPlayerHandle.setDisplayRegion(mPlayerPort, 0, null, null, 1);
		} catch (PlayerException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Not supported operation!
	 */
	@Override
	public void fast() throws PlayerException, SdkException,
			ConversionException {
		throw new PlayerException(NOT_SUPPORTED_OPERATION, 2);
	}
	/**
	 * Not supported operation!
	 */
	@Override
	public void slow() throws PlayerException, SdkException,
			ConversionException {
		throw new PlayerException(NOT_SUPPORTED_OPERATION, 2);
	}
	/**
	 * Not supported operation!
	 */
	@Override
	public void setPlayPosition(float position) throws PlayerException {
		throw new PlayerException(NOT_SUPPORTED_OPERATION, 2);
	}
	/**
	 * Not supported operation!
	 */
	@Override
	protected float getPlayPosition() throws PlayerException, SdkException {
		throw new PlayerException(NOT_SUPPORTED_OPERATION, 2);
	}

	/**
	 * Requires playback to have shown a frame and a valid port, otherwise a PlayerException with
	 * code 19, 3 or 4 is thrown.
	 */
	@Override
	public Calendar getOSDTime() throws PlayerException, ConfigException {
		checkIsOnPlay();
		checkPlayerHandle();
		Player.MPSystemTime osdMPSystemTime = new Player.MPSystemTime();
		if (!mPlayerHandle.getSystemTime(mPlayerPort, osdMPSystemTime)) {
			throw new ConfigException("getSystemTime() failed!",
					mPlayerHandle.getLastError(mPlayerPort));
		}

		// Calendar.getInstance starts from the current time in the default time zone, and every
		// field below is overwritten.
		Calendar calendarTime = Calendar.getInstance();

		calendarTime.set(Calendar.YEAR, osdMPSystemTime.year);
		// The player's month is 1-based while Calendar's is 0-based, so a month of 3 becomes 2,
		// which is Calendar.MARCH.
		calendarTime.set(Calendar.MONTH, osdMPSystemTime.month - 1);
		calendarTime.set(Calendar.DAY_OF_MONTH, osdMPSystemTime.day);
		calendarTime.set(Calendar.HOUR_OF_DAY, osdMPSystemTime.hour);
		calendarTime.set(Calendar.MINUTE, osdMPSystemTime.min);
		calendarTime.set(Calendar.SECOND, osdMPSystemTime.sec);
		calendarTime.set(Calendar.MILLISECOND, osdMPSystemTime.ms);

		return calendarTime;
	}

	/**
	 * Takes a JPEG of the current frame, creates the file at capturePath/pictureName, and writes
	 * the bytes; failures map to codes 13 (no data), 9 (file not created) and 10 (write failed).
	 * The name is used as given, so an existing file of that name is overwritten.
	 */
	@Override
	public synchronized void capture(String capturePath, String pictureName)
			throws ConfigException, PlayerException {
		/** Check is on play */
		checkIsOnPlay();
		byte[] pictureData = getPictureOnJPEG();
		if (null == pictureData || 0 == pictureData.length) {
			throw new PlayerException("MediaPlayer get picture data error!", 13);
		}

		/** Create picture file */
		boolean isCreateFile = createPictureFile(capturePath, pictureName);
		if (!isCreateFile) {
			throw new PlayerException("MediaPlayer capture failed!", 9);
		}
		/** Write picture data to file */
		boolean isWriteSuccess = writePictureToFile(pictureData,
				pictureData.length);
		if (!isWriteSuccess) {
			// Whatever path made the write fail, the partly written file is not left behind.
			removePictureFile();
			throw new PlayerException("MediaPlayer capture failed!", 10);
		}
	}

	/**
	 * Same flow as capture, but the JPEG is decoded, scaled to 88x72 and re-encoded at quality
	 * 100; failures map to codes 13, 11 and 12.
	 */
	@Override
	public synchronized File captureThumbnailPicture(String capturePath,
			String pictureName) throws ConfigException, PlayerException {
		/** Check is on play */
		checkIsOnPlay();
		/** Capture picture */
		byte[] pictureData = getPictureOnJPEG();
		if (null == pictureData || 0 == pictureData.length) {
			throw new PlayerException("MediaPlayer get picture data error!", 13);
		}
		/** Create thumbnail file */
		boolean isCreateFile = createThumbnailFile(capturePath, pictureName);
		if (!isCreateFile) {
			throw new PlayerException("MediaPlayer capture thumbail pic failed!", 11);
		}
		/** Write thumbnail data to file */
		boolean isWriteSuccess = writeThumbnailPictureToFile(pictureData,
				pictureData.length);
		if (!isWriteSuccess) {
			removeThumbnailFile();
			throw new PlayerException("MediaPlayer capture thumbail pic write failed!", 12);
		}
		// The field holds the file just written, and the next thumbnail capture replaces it.
		return mPicThumbnailFile;
	}

	/**
	 * Get picture Data on information
	 * 
	 * @return byte[] pictureData
	 * @throws PlayerException
	 * @throws ConfigException
	 */
	private byte[] getPictureOnJPEG() throws ConfigException, PlayerException {
		// Sizes a buffer as an upper bound from getPictureSize, lets the player fill it, then
		// copies out only the length the player reports. For a 1280x720 picture the buffer is
		// 2,764,800 bytes; if getJPEG reports 150,000, a 150,000-byte array is returned. An empty
		// array comes back on a zero size, an OutOfMemoryError or a zero reported length, and
		// callers turn that into code 13.
		checkPlayerHandle();

		/** Get picture size */
		final int pictureSize = getPictureSize();
		if (pictureSize <= 0) {
			return new byte[0];
		}

		/** Capture picture data */
		byte[] pictureData = null;
		try {
			// A very large frame could make this allocation fail, which is caught and reported as
			// empty data.
			pictureData = new byte[pictureSize];
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
			return new byte[0];
		}

		Player.MPInteger realPictureSize = new Player.MPInteger();
		if (!mPlayerHandle.getJPEG(mPlayerPort, pictureData, pictureSize,
				realPictureSize)) {
			throw new ConfigException(
					"getPictureOnJPEG() Player getJPEG failed!",
					mPlayerHandle.getLastError(mPlayerPort));
		}

		/** Real length of the JPEG data in the buffer */
		final int taillength = realPictureSize.value;
		if (taillength <= 0) {
			return new byte[0];
		}
		// The view starts at 0 with limit taillength, so get copies exactly taillength bytes; wrap
		// throws IndexOutOfBoundsException if the reported length exceeds the buffer.
		ByteBuffer bb = ByteBuffer.wrap(pictureData, 0, taillength);
		if (null == bb) {
			return new byte[0];
		}
		byte[] jpegData = new byte[taillength];
		bb.get(jpegData);
		return jpegData;
	}

	/**
	 * Get picture size
	 * 
	 * @return int Picture size
	 * @throws PlayerException
	 * @throws ConfigException
	 */
	private int getPictureSize() throws ConfigException, PlayerException {
		// Three bytes per pixel of the current picture, e.g. 704x576 gives 1,216,512. The result
		// is also kept in mPictureSize, which getThumbailBitmap reads, so it must run before a
		// thumbnail is made.
		checkPlayerHandle();

		Player.MPInteger w = new Player.MPInteger();
		Player.MPInteger h = new Player.MPInteger();
		if (!mPlayerHandle.getPictureSize(mPlayerPort, w, h)) {
			throw new ConfigException("Player getPictureSize failed!",
					mPlayerHandle.getLastError(mPlayerPort));
		}

		mPictureSize = ((w.value) * (h.value) * 3);
		return mPictureSize;
	}

	/**
	 * Create the capture directory
	 * 
	 * @param capturePath
	 * @return absolute path of the directory, or "" on failure
	 **/
	private String createFileDir(String capturePath) {
		// Returns "" for a null or empty path or on an exception, otherwise the absolute path. The
		// path is returned whether or not mkdirs succeeded; a missing directory then shows up as
		// an exception from createNewFile, which the callers turn into false.
		if (null == capturePath || "".equals(capturePath)) {
			return "";
		}

		File picFile = null;
		try {
			/** Create file storage directory */
			picFile = new File(capturePath);
			if (null != picFile && !picFile.exists()) {
				// mkdirs also creates any missing parent directories.
				picFile.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		Log.e(TAG, "Picture path: " + capturePath);
		return picFile.getAbsolutePath();
	}
	/**
	 *  Get picture file name
	 * @param pictureName
	 * @return String finalFilename Construct on "time_pictureName"
	 */
	private String getFileName(String pictureName) {
		Calendar currentCalendar = Calendar.getInstance();
		if (null == currentCalendar) {
			return "";
		}

		String currentTime = String.format("%04d%02d%02d%02d%02d%02d%03d",
				currentCalendar.get(Calendar.YEAR),
				currentCalendar.get(Calendar.MONTH) + 1,
				currentCalendar.get(Calendar.DAY_OF_MONTH),
				currentCalendar.get(Calendar.HOUR_OF_DAY),
				currentCalendar.get(Calendar.MINUTE),
				currentCalendar.get(Calendar.SECOND),
				currentCalendar.get(Calendar.MILLISECOND));
		return currentTime + "_" + pictureName;
	}

	/**
	 * Create the picture file
	 * 
	 * @param capturePath
	 * @param picName
	 * @return true if the file is ready
	 **/
	private boolean createPictureFile(String capturePath, String picName) {
		// An existing file with the same name is kept here and truncated later when
		// FileOutputStream opens it.
		if (null == capturePath || null == picName || "".equals(capturePath)
				|| "".equals(picName)) {
			return false;
		}

		String pathName = createFileDir(capturePath);
		if (null == pathName || "".equals(pathName)) {
			return false;
		}
		try {
			mPictureFile = new File(pathName + File.separator + picName);
			if (null != mPictureFile && !mPictureFile.exists()) {
				mPictureFile.createNewFile();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPictureFile = null;
		return false;
	}

	/**
	 * Remove picture file
	 */
	private void removePictureFile() {
		try {
			if (null == mPictureFile) {
				return;
			}
			mPictureFile.delete();
			mPictureFile = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the thumbnail file
	 * 
	 * @param capturePath
	 * @param picName
	 * @return true if the file is ready
	 **/
	private boolean createThumbnailFile(String capturePath, String picName) {
		if (null == capturePath || null == picName || "".equals(capturePath)
				|| "".equals(picName)) {
			return false;
		}

		String pathName = createFileDir(capturePath);
		if (null == pathName || "".equals(pathName)) {
			return false;
		}

		try {
			// pathName is already absolute, so this repeats the directory check done in
			// createFileDir.
			File file = new File(pathName);
			if (file != null && !file.exists()) {
				file.mkdirs();
			}
			mPicThumbnailFile = new File(file.getAbsolutePath()
					+ File.separator + picName);

			// Create the file if it does not exist
			if (null != mPicThumbnailFile && !mPicThumbnailFile.exists()) {
				mPicThumbnailFile.createNewFile();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPicThumbnailFile = null;
		return false;
	}

	private void removeThumbnailFile() {
		try {
			if (null == mPicThumbnailFile) {
				return;
			}
			mPicThumbnailFile.delete();
			mPicThumbnailFile = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Write picture data to file
	 * 
	 * @param picData
	 * @param dataSize
	 * @return boolean
	 */
	private boolean writePictureToFile(byte[] picData, int dataSize) {
		// Writes exactly dataSize bytes; on any exception the stream is closed, the file deleted
		// and mPictureFile cleared.
		if (null == picData || dataSize <= 0) {
			return false;
		}

		if (null == mPictureFile) {
			return false;
		}

		FileOutputStream fos = null;
		try {
			// Recreates the file if it vanished between createPictureFile and this write.
			if (!mPictureFile.exists()) {
				mPictureFile.createNewFile();
			}
			Log.e(TAG, "mPicPath: " + mPictureFile.getAbsolutePath());
			fos = new FileOutputStream(mPictureFile);
			fos.write(picData, 0, dataSize);
			fos.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (null != fos) {
				try {
					fos.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}
		}
		mPictureFile.delete();
		mPictureFile = null;
		return false;
	}

	/**
	 * The thumbnail is decoded and scaled before the file is opened, so a decode failure returns
	 * false without touching the file; the caller then removes it.
	 */
	private boolean writeThumbnailPictureToFile(byte[] picData, int dataSize) {
		if (null == picData || dataSize <= 0) {
			return false;
		}

		if (null == mPicThumbnailFile) {
			return false;
		}
		Bitmap thumbBitmap = getThumbailBitmap(picData, dataSize);
		if (null == thumbBitmap) {
			return false;
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mPicThumbnailFile);
			thumbBitmap.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY,
					fos);
			fos.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (null != fos) {
				try {
					fos.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}
		}
		removeThumbnailFile();
		return false;
	}

	/**
	 * Get thumbnail bitmap
	 * 
	 * @param pictureData
	 * @param dataSize
	 * @return Bitmap thumbnailBitmap
	 */
	private Bitmap getThumbailBitmap(byte[] pictureData, int dataSize) {
		// Picks a subsampling factor from how much larger the full frame is than the 88x72x3 =
		// 19,008-byte target. With mPictureSize 2,764,800: integer division gives 145, sqrt is
		// 12.04, minus 0.5 is 11.54, truncated to 11. For pictures smaller than the target the
		// division is 0 and the factor 0, which decodes at full size.
		if (null == pictureData || pictureData.length <= 0) {
			return null;
		}
		final int targetSize = THUMBNAIL_PICTURE_WIDTH
				* THUMBNAIL_PICTURE_HEIGHT * 3;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = (int) Math.abs(Math.sqrt(mPictureSize
				/ targetSize) - 0.5);

		Bitmap pictureBitmap = BitmapFactory.decodeByteArray(pictureData, 0,
				dataSize, options);
		Bitmap thumbailBitmap = null;

		// Scales to exactly 88x72 with filtering, regardless of the source aspect ratio.
		thumbailBitmap = Bitmap.createScaledBitmap(pictureBitmap,
				THUMBNAIL_PICTURE_WIDTH, THUMBNAIL_PICTURE_HEIGHT, true);

		if (null == thumbailBitmap) {
			return null;
		}
		return thumbailBitmap;
	}

	/**
	 * Recording is handed to the engine with the caller's path and name; it needs a displayed
	 * frame (code 19) and an engine (code 5), and a false result becomes code 8.
	 */
	@Override
	public void startRecord(String recordPath, String recordName)
			throws PlayerException {

		checkIsOnPlay();
		checkNetSDKHandle();

		boolean isRecordSuccess = mNetSDKEngine.startRecording(recordPath,
				recordName);

		if (!isRecordSuccess) {
			throw new PlayerException(
					"startRecord() NetSDKEngine start record failed!, ", 8);
		}
	}

	/**
	 * Called from stop, so every failure is only printed rather than thrown.
	 */
	@Override
	public void stopRecord() {

		try {
			checkIsOnPlay();
			checkNetSDKHandle();

			mNetSDKEngine.stopRecording();
		} catch (PlayerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sound is enabled on the current port; failure carries the player's last error.
	 */
	@Override
	public void startAudio() throws ConfigException, PlayerException {
		checkIsOnPlay();
		checkPlayerHandle();

		if (!mPlayerHandle.playSound(mPlayerPort)) {
			throw new ConfigException(
					"startAudio(): Player playSound failed!",
					mPlayerHandle.getLastError(mPlayerPort));
		}
	}

	/**
	 * stopSound takes no port, and its failure is only logged.
	 */
	@Override
	public void stopAudio() {
		try {
			checkIsOnPlay();
			checkPlayerHandle();
			if (!mPlayerHandle.stopSound()) {
				Logger.error(TAG, "stopAudio() Player stop Audio failed!");
			}
		} catch (PlayerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the total bytes received since the last stop, header blocks included, not a
	 * per-second rate; stop resets it through cleanStreamRate.
	 */
	@Override
	public long getStreamRate() {
		return mStreamDataBlock;
	}

	/**
	 * Reports 1 only after a frame has been displayed, independent of mMediaPlayerState, so it can
	 * be 0 while start has already run.
	 */
	@Override
	public int getState() {
		int state = 0;
		if (mIsOnPlay) {
			state = 1;
		}
		return state;
	}

	/**************************** Protect method of player ******************/
	/**
	 * Check class state is start state
	 */
	protected boolean checkIsStartState() {
		if (MEDIAPLAYER_STATE_STATE == mMediaPlayerState) {
			return true;
		}
		return false;
	}

	/**
	 * Set class state to start state
	 */
	protected void setStartState() {
		mMediaPlayerState = MEDIAPLAYER_STATE_STATE;
	}

	/**
	 * Check class state is stop state
	 */
	protected boolean checkIsStopState() {
		// mMediaPlayerState has only the two values, so stop state is simply the opposite of start
		// state.
		if (MEDIAPLAYER_STOP_STATE == mMediaPlayerState) {
			return true;
		}
		return false;
	}

	/**
	 * Set class state to stop state
	 */
	protected void setStopState() {
		mMediaPlayerState = MEDIAPLAYER_STOP_STATE;
	}

	public void stopCheckThread() {

	}

	/**
	 * Code 19 is the gate for OSD time, capture, recording and audio.
	 */
	protected void checkIsOnPlay() throws PlayerException {
		if (false == mIsOnPlay) {
			throw new PlayerException("MediaPlayer is not Open.", 19);
		}
	}

	/**
	 * True between destroyViewSurface and the next createViewSurface.
	 */
	protected boolean checkIsSurfaceDestroy() {
		if (mPlayerSurfaceDestroyMark) {
			return true;
		}
		return false;
	}

	/**
	 * Port -1 means no stream is open, so player calls before the first header or after
	 * closePlayer fail with code 4.
	 */
	protected void checkPlayerHandle() throws PlayerException {
		if (null == mPlayerHandle) {
			throw new PlayerException("Player Handle is null!", 3);
		} else if (ERROR_HANDLE == mPlayerPort) {
			throw new PlayerException("Player Port error!", 4);
		}
	}

	protected void checkNetSDKHandle() throws PlayerException {
		if (null == mNetSDKEngine) {
			throw new PlayerException("NetSDKEngine is null!", 5);
		}
	}

	/*************************** Message callback ***************************/
	/**
	 * Set message call back
	 * 
	 * @param messageCallback
	 */
	@Override
	public void setMessageCallback(
			MediaPlayerMessageCallback messageCallback)
			throws PlayerException {
		// A null callback is stored anyway, which silences all messages because every sender
		// checks for null.
		if (null == messageCallback) {
			Logger.error(TAG, "setMessageCallback() messageCallback is null!");
		}

		mMessageCallback = messageCallback;
	}

	@Override
	public void onDataCallback(int dataType, byte[] data, int dataSize) {
		processData(dataType, data, dataSize);
	}

	protected void processData(int dataType, byte[] data, int length) {
		// Every block is counted before dispatch, including header blocks and blocks the input
		// loop later drops.
		mStreamDataBlock = mStreamDataBlock + length;
		// Data type 1 carries the stream header
		if (1 != dataType) {
			processStreamData(data, length);
		} else {
			if (!processStreamHeader(data, length)) {
				if (null != mMessageCallback) {
					// A header that fails to open is reported as START_PLAY_FAILED.
					mMessageCallback.onMessageCallback(START_PLAY_FAILED, 0, 0);
				}
				Logger.error(TAG, "MediaPlayer Header failed!");
			} else {
				Logger.error(TAG, "MediaPlayer Header success!");
			}
		}
	}

	/**
	 * Closing any open port first lets a repeated header replace the current session; resetting
	 * mIsFirstFrameDraw makes the next displayed frame report START_PLAY_SUCCESS again.
	 */
	protected boolean processStreamHeader(byte[] header, int headerSize) {
		if (ERROR_HANDLE != mPlayerPort) {
			closePlayer();
		}
		int streamOpenMode = 0;
		boolean isOpenSuccess = openPlayer(header, headerSize, streamOpenMode);
		if (!isOpenSuccess) {
			return false;
		} else {
			mIsFirstFrameDraw = false;
		}
		return isOpenSuccess;
	}

	/**
	 * Opens a session in this order: take a port, set the open mode, open the stream with the
	 * header and a 5 MB buffer, register onDisplay, and play on the view's holder. A
	 * setStreamOpenMode failure frees the port and resets it to -1, so checkPlayerHandle rejects
	 * it.
	 */
	protected boolean openPlayer(byte[] header, int headerSize,
			int streamOpenMode) {
		if (null == header || 0 == headerSize) {
			Logger.error(TAG, "openPlayer() Stream data error");
			return false;
		}
		if (null == mPlayerHandle) {
			Logger.error(TAG, "openPlayer(): Player handle is null!");
			return false;
		}

		mPlayerPort = mPlayerHandle.getPort();
		if (ERROR_HANDLE == mPlayerPort) {
			Logger.error(TAG, "openPlayer(): Player port error!");
			return false;
		}

		if (!mPlayerHandle.setStreamOpenMode(mPlayerPort, streamOpenMode)) {
			int errorCode = mPlayerHandle.getLastError(mPlayerPort);
			mPlayerHandle.freePort(mPlayerPort);
			mPlayerPort = ERROR_HANDLE;
			Logger.error(TAG,
					"openPlayer(): Player setStreamOpenMode failed!" + errorCode);
			return false;
		}

		if (!mPlayerHandle.openStream(mPlayerPort, header, headerSize,
				MEDIAPLAYER_BUFFER_CAPACITY)) {
			Logger.error(
					TAG,
					"openPlayer() mPlayerHandle.openStream failed!Port: "
							+ mPlayerPort + "ErrorCode: "
							+ mPlayerHandle.getLastError(mPlayerPort));
			return false;
		}

		if (!mPlayerHandle.setDisplayCB(mPlayerPort, this)) {
			Logger.error(TAG, "openPlayer() mPlayerHandle.setDisplayCB() failed!");
			return false;
		}

		// mPlayerView is stored by start, so a header must arrive only after start has set a view.
		SurfaceHolder playViewSurface = mPlayerView.getHolder();
		if (null == playViewSurface) {
			Logger.error(TAG, "openPlayer() mPlayer mainSurface is null!");
			return false;
		}

		if (!mPlayerHandle.play(mPlayerPort, playViewSurface)) {
			Logger.error(TAG, "openPlayer() mPlayerHandle.play failed!Port: "
					+ mPlayerPort + "PlayView Surface: " + playViewSurface);
			return false;
		}
		return true;
	}

	/**
	 * Stops, closes and frees the port in that order, only logging each failure, and always resets
	 * the port to -1. With no open port, checkPlayerHandle throws code 4, which is printed, and
	 * nothing else happens.
	 */
	protected void closePlayer() {
		try {
			checkPlayerHandle();
			if (!mPlayerHandle.stop(mPlayerPort)) {
				Logger.error(TAG, "closePlayer(): Player stop  failed!");
			}

			if (!mPlayerHandle.closeStream(mPlayerPort)) {
				Logger.error(TAG, "closePlayer(): Player closeStream  failed!");
			}

			if (!mPlayerHandle.freePort(mPlayerPort)) {
				Logger.error(TAG, "closePlayer(): Player freePort  failed!");
			}
			mPlayerPort = ERROR_HANDLE;
		} catch (PlayerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each failed inputData costs one of 15 tries and a 10 ms sleep on the calling thread. After
	 * 15 failures, about 150 ms, the count reaches 0, the loop breaks and the block is dropped;
	 * the count is then reset for the next block. The loop also returns early on a stop, a
	 * destroyed surface or an invalid port.
	 */
	protected void processStreamData(byte[] buffer, int size) {
		if (null == buffer || 0 == size) {
			Logger.error(TAG, "processStreamData() Stream data error");
			return;
		}
		/** Input stream loop, retried while the player buffer is full */
		while (true) {
			if (mIsProcessStop) {
				return;
			}

			if (checkIsSurfaceDestroy()) {
				return;
			}
			try {
				checkPlayerHandle();
			} catch (PlayerException e) {
				e.printStackTrace();
				return;
			}

			if (!mPlayerHandle.inputData(mPlayerPort, buffer, size)) {
				--mStreamInputTimes;
				sleep(WAITTING_TIME);
				if (mStreamInputTimes > 0) {
					continue;
				}
			}
			break;
		}
		mStreamInputTimes = INPUT_STREAM_TIME;
	}

	/**
	 * An interrupt ends the wait early and is only printed, so the retry loop carries on.
	 */
	protected void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the message type is forwarded; the code and payload are replaced by zeros.
	 */
	@Override
	public void onMessageCallback(int messageType, int messageCode,
			byte[] message) {
		if (null != mMessageCallback) {
			mMessageCallback.onMessageCallback(messageType, 0, 0);
		}
	}

	private void cleanStreamRate() {
		mStreamDataBlock = 0;
	}

	/**
	 * This is the only place mIsOnPlay becomes true, so OSD time, capture, recording and audio
	 * throw code 19 until the first frame of a session is drawn.
	 */
	@Override
	public void onDisplay(int playerPort, byte[] buffer, int length, int width,
			int height, int framId, int timeStamp, int reserved) {
		// Only the first frame after each open is reported, as START_PLAY_SUCCESS, and sets
		// mIsOnPlay.
		if (mIsFirstFrameDraw) {
			return;
		} else {
			mIsFirstFrameDraw = true;
		}
		mIsOnPlay = true;
		if (null != mMessageCallback) {
			mMessageCallback.onMessageCallback(START_PLAY_SUCCESS, 0, 0);
		}
	}

}
