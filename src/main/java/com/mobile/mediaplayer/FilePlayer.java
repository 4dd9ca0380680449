/*
 * Plays a local media file through the PlayM4 Player library onto a SurfaceView, and offers
 * playback control, audio, seeking, timing and frame capture. A start call takes the Player
 * instance. startPlayer then claims a port, registers this object for the end-of-file notice,
 * opens the Uri path and plays to the view's holder. The handle and port are kept in fields that
 * later calls check through checkPlayerHandle, and stop releases them. mCurrentPlaybackStatus
 * tracks stop, play and pause; most controls and both captures require the playing state, so they
 * fail while paused until resume. When the file ends, onPlayEnd forwards message 1 to the callback
 * given to setMessageCallback.
 */
package com.mobile.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mobile.error.ConfigException;
import com.mobile.error.ConversionException;
import com.mobile.error.PlayerException;
import com.mobile.error.SdkException;
import com.mobile.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * File|local player
 * 
 */
class FilePlayer extends MediaPlayer implements PlayerCallBack.PlayerPlayEndCB {

	private final String TAG = "FilePlayer";

	// Default thumbnail image exported directory path
	private final String THUMBNAILDIR = "thumbnails";
	// Invalid value of player port
	private final int ERROR_PLAYER_PORT = -1;
	// Mean play failed
	private final int ERROR_VALUE = -1;
	// Current state is stop
	private final int STATUS_STOP = 0;
	// Current state is playing
	private final int STATUS_PLAYING = 1;
	// Current state is pause
	private final int STATUS_PAUSE = 2;
	// Thumbnail image width
	private final int THUMBNAIL_PICTURE_WIDTH = 88;
	// Thumbnail image height
	private final int THUMBNAIL_PICTURE_HEIGHT = 72;
	// File play has finished
	private final int FILE_FINISHED = 1;

	// Picture size (width * height * 3)
	private int mPictureSize = 0;
	// Current play status
	private int mCurrentPlaybackStatus = STATUS_STOP;
	// Player port
	private int mPlayerPort = ERROR_PLAYER_PORT;
	// Uri
	private Uri mUri = null;
	// Player instance
	private Player mPlayerHandle = null;
	// SurfaceView
	private SurfaceView mSurfaceView = null;
	// Thumbnail image file
	private File mPicThumbnailFile = null;
	// SurfaceHolder
	private SurfaceHolder mSurfaceHolder = null;
	// Normal image file
	private File mPictureFile = null;
	// MediaPlayerMessageCallback to monitor whether the file play has finished
	private MediaPlayerMessageCallback mMediaPlayerMessageCallback = null;

	/**
	 * Only records the Uri; no player resources are taken until start is called.
	 */
	protected FilePlayer(Uri uri) throws PlayerException {
		initialize(uri);
	}

	/**
	 * 参数初始化
	 * 
	 * @param uri
	 * @throws PlayerException
	 */
	private void initialize(Uri uri) throws PlayerException {
		// Code 6 is also what the factory and startPlayer use for a missing Uri or path.
		if (null == uri) {
			throw new PlayerException("initialize() Uri is null!", 6);
		}

		mUri = uri;
	}

	/**
	 * Plays the Uri given at construction. The status becomes playing only after startPlayer
	 * returns, so any failure leaves the previous status in place.
	 */
	@Override
	public synchronized void start(SurfaceView surfaceView) throws PlayerException, ConfigException {
		if (null == surfaceView) {
			throw new PlayerException("start() fail, mSurfaceView is null ", 1);
		}
		mSurfaceView = surfaceView;
		// The library object is only borrowed here; this player works through the port it obtains
		// in startPlayer.
		mPlayerHandle = Player.getInstance();

		if (null == mPlayerHandle) {
			throw new PlayerException("initialize() Player handle is null!", 3);
		}

		startPlayer();
		mCurrentPlaybackStatus = STATUS_PLAYING;
	}

	/**
	 * Same as the one-argument start, except a non-null Uri first replaces the stored one, so
	 * later starts keep using it; a null Uri keeps the constructor's.
	 */
	@Override
	public void start(SurfaceView surfaceView, Uri localfileUri) throws PlayerException, ConfigException, ConversionException, SdkException {
		if (null == surfaceView) {
			throw new PlayerException("start() fail, mSurfaceView is null ", 1);
		}
		mSurfaceView = surfaceView;
		if (null != localfileUri) {
			mUri = localfileUri;
		}
		mPlayerHandle = Player.getInstance();

		if (null == mPlayerHandle) {
			throw new PlayerException("initialize() Player handle is null!", 3);
		}

		startPlayer();
		mCurrentPlaybackStatus = STATUS_PLAYING;
	}

	/**
	 * Start player
	 * 
	 * @throws PlayerException
	 * @throws ConfigException
	 */
	private void startPlayer() throws PlayerException, ConfigException {
		// getPath returns an empty string rather than null, so an absent Uri or path ends here
		// with code 6.
		String path = getPath();

		if ((null == path) || (path.equals(""))) {
			throw new PlayerException("initialize() Uri is null!", 6);
		}

		if (null == mPlayerHandle) {
			throw new PlayerException("startPlayer(): Player handle is null!", 3);
		}
		// The port is the key for every later library call; ERROR_PLAYER_PORT from getPort means
		// no port was given.
		mPlayerPort = mPlayerHandle.getPort();

		if (ERROR_PLAYER_PORT == mPlayerPort) {
			mPlayerHandle = null;
			throw new PlayerException("startPlayer(): Player port error!", 4);
		}

		// Registered before the file is opened so the end notice reaches onPlayEnd. The error code
		// is read before freePort and the port reset, because getError returns -1 once mPlayerPort
		// is ERROR_PLAYER_PORT.
		if (!mPlayerHandle.setFileEndCB(mPlayerPort, this)) {
			int errorCode = getError();
			mPlayerHandle.freePort(mPlayerPort);
			mPlayerPort = ERROR_PLAYER_PORT;
			throw new ConfigException("StartPlayer() fail, mPlayerHandle.setFileEndCB() return false", errorCode);
		}

		// A failed open releases the port the same way, leaving the handle set but the port
		// invalid, so later calls fail checkPlayerHandle with code 4.
		if (!mPlayerHandle.openFile(mPlayerPort, path)) {
			int errorCode = getError();
			mPlayerHandle.freePort(mPlayerPort);
			mPlayerPort = ERROR_PLAYER_PORT;
			throw new ConfigException("startPlayer() fail, mPlayerHandle.openFile() return false", errorCode);
		}

		mSurfaceHolder = getSurfaceHolder();

		// Clearing the handle makes later calls fail checkPlayerHandle with code 3.
		if (null == mSurfaceHolder) {
			mPlayerHandle = null;
			throw new PlayerException("startPlayer() fail, mSurface is null !", 15);
		}

		// On play failure the steps are undone in reverse order: close the file, free the port,
		// then clear both fields.
		if (!mPlayerHandle.play(mPlayerPort, mSurfaceHolder)) {
			int errorCode = getError();
			mPlayerHandle.closeFile(mPlayerPort);
			mPlayerHandle.freePort(mPlayerPort);

			mPlayerPort = ERROR_PLAYER_PORT;
			mPlayerHandle = null;

			throw new ConfigException("startPlayer() fail, mPlayerHandle.play() failed!", errorCode);
		}
	}

	/**
	 * Get SurfaceView's SurfaceHolder
	 * 
	 * @return SurfaceHolder
	 */
	private SurfaceHolder getSurfaceHolder() {
		// Returns null, after logging, when no view is set or it has no holder; startPlayer turns
		// that null into code 15.
		if (null == mSurfaceView) {
			Logger.error(TAG, "getSurface() surfaceView is null!");
			return null;
		}

		SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
		if (null == surfaceHolder) {
			Logger.error(TAG, "getSurface() surfaceHolder is null!");
			return null;
		}

		return surfaceHolder;
	}

	/**
	 * Get uri path as a zero-terminated byte array
	 * 
	 * @return byte[]
	 */
	private byte[] getPathBuffer() {
		// Builds the path bytes plus one trailing 0, e.g. a 10-byte path gives an 11-byte array;
		// getBytes uses the platform default charset.
		if (null == mUri) {
			return new byte[0];
		}

		String path = mUri.getPath();

		byte[] src = path.getBytes();
		int len = src.length;

		byte[] result = new byte[len + 1];

		System.arraycopy(src, 0, result, 0, len);
		result[len] = 0;

		return result;
	}

	/**
	 * Get uri path
	 * 
	 * @return String
	 */
	private String getPath() {
		// Folds a missing Uri and a Uri without a path into the same empty string so callers need
		// only one test.
		if (null == mUri) {
			return "";
		}

		String path = mUri.getPath();

		return (path == null) ? "" : path;
	}

	@Override
	public synchronized void stop() {
		// Stops, closes the file and frees the port in that order, then resets handle, port and
		// status. If nothing was started, checkPlayerHandle throws and the exception is only
		// printed, so the status stays as it was.
		try {
			checkPlayerHandle();

			mPlayerHandle.stop(mPlayerPort);
			mPlayerHandle.closeFile(mPlayerPort);

			mPlayerHandle.freePort(mPlayerPort);

			mPlayerHandle = null;
			mPlayerPort = ERROR_PLAYER_PORT;

			mCurrentPlaybackStatus = STATUS_STOP;

		} catch (PlayerException error) {
			error.printStackTrace();
		}
	}

	@Override
	public synchronized void pause() throws ConfigException, PlayerException {
		// Only a playing player can pause; a second pause fails with code 14 because the status is
		// already paused.
		checkPlayerHandle();
		checkIsOnPlay();
		Logger.debug(TAG, "pause(), mPlayerPort:" + mPlayerPort);
		// 1 means pause
		if (!mPlayerHandle.pause(mPlayerPort, 1)) {
			int errorCode = getError();
			throw new ConfigException("pause() fail, mPlayerHandle.setVideoWindow() return false ! ", errorCode);
		}

		mCurrentPlaybackStatus = STATUS_PAUSE;
	}

	@Override
	public synchronized void resume() throws ConfigException, PlayerException {
		// Unlike pause, there is no status check, so the call is also sent when already playing;
		// success marks the status playing.
		checkPlayerHandle();

		// 0 means resume
		if (!mPlayerHandle.pause(mPlayerPort, 0)) {
			int errorCode = getError();
			throw new ConfigException("resume() Player resume failed!", errorCode);
		}

		mCurrentPlaybackStatus = STATUS_PLAYING;
	}

	@Override
	public void createViewSurface(SurfaceHolder holder) throws ConfigException, PlayerException {
		// Rebinds output to a new holder, e.g. after the surface is recreated. The setVideoWindow
		// result is ignored; only a setDisplayRegion failure throws.
		checkPlayerHandle();
		mPlayerHandle.setVideoWindow(mPlayerPort, 0, holder);

		if (!mPlayerHandle.setDisplayRegion(mPlayerPort, 0, null, holder, 1)) {
			int errorCode = getError();
			throw new ConfigException("resume() player setVideoWindow failed, port:" + mPlayerPort + " and ErrorCode: ", errorCode);
		}
	}

	@Override
	public void destroyViewSurface() {
		try {
			checkPlayerHandle();

			// Null detaches the display; without a started player the exception is only printed.
			mPlayerHandle.setVideoWindow(mPlayerPort, 0, null);
			mPlayerHandle.setDisplayRegion(mPlayerPort, 0, null, null, 1);

		} catch (PlayerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startAudio() throws ConfigException, PlayerException {
		checkPlayerHandle();
		// Sound can be switched on only while playing.
		checkIsOnPlay();

		if (!mPlayerHandle.playSound(mPlayerPort)) {
			int errorCode = getError();
			throw new ConfigException("startAudio() fail, mPlayerHandle.playSound return false !", errorCode);
		}
	}

	@Override
	public void stopAudio() {
		try {
			// Every failure, the ConfigException thrown below included, is caught and only
			// printed, so callers never see an error. stopSound takes no port.
			checkPlayerHandle();
			checkIsOnPlay();

			if (!mPlayerHandle.stopSound()) {
				int errorCode = getError();
				throw new ConfigException("stopAudio() fail, mPlayerHandle.playSound return false !", errorCode);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void capture(String dir, String picName) throws ConfigException, PlayerException {
		// Requires playing. Empty frame data gives code 13, failing to create dir/picName gives
		// code 9, and a failed write gives code 10.
		checkIsOnPlay();

		byte[] data = getPictureOnJPEG();

		if ((null == data) || (0 == data.length)) {
			throw new PlayerException("MediaPlayer get picture data error!", 13);
		}

		if (!createPictureFile(dir, picName)) {
			throw new PlayerException("MediaPlayer capture failed!", 9);
		}

		if (!writePictureToFile(data, data.length)) {
			removePictureFile();
			throw new PlayerException("MediaPlayer capture failed!", 10);
		}
	}

	@Override
	public synchronized File captureThumbnailPicture(String dir, String picName) throws ConfigException, PlayerException {
		// Same flow as capture, but the file goes to dir/thumbnails/picName, holds an 88x72
		// re-encoded image and is returned; e.g. "/sdcard/pics" and "a.jpg" give
		// /sdcard/pics/thumbnails/a.jpg.
		checkIsOnPlay();

		byte[] data = getPictureOnJPEG();

		if ((null == data) || (0 == data.length)) {
			throw new PlayerException("MediaPlayer get picture data error!", 13);
		}

		if (!createThumbnailFile(dir, picName)) {
			throw new PlayerException("MediaPlayer capture thumbail pic failed!", 11);
		}

		if (!writeThumbnailPictureToFile(data, data.length)) {
			removeThumbnailFile();
			throw new PlayerException("MediaPlayer capture thumbail pic write failed!", 12);
		}

		return mPicThumbnailFile;
	}

	/**
	 * Get picture on jpeg
	 * 
	 * @return
	 * @throws ConfigException
	 * @throws PlayerException
	 */
	private byte[] getPictureOnJPEG() throws ConfigException, PlayerException {
		// The buffer is width*height*3 bytes, e.g. 704x576 gives 1,216,512. getJPEG fills it and
		// reports the real JPEG length in MPSize. A zero frame size or zero length yields an empty
		// array, which callers turn into code 13.
		checkPlayerHandle();
		int pictureSize = getPictureSize();

		if (0 >= pictureSize) {
			return new byte[0];
		}

		byte[] buffer = new byte[pictureSize];
		Player.MPInteger MPSize = new Player.MPInteger();

		if (!mPlayerHandle.getJPEG(mPlayerPort, buffer, pictureSize, MPSize)) {
			int errorCode = getError();
			throw new ConfigException("getPictureOnJPEG() Player getJPEG failed!", errorCode);
		}

		int size = MPSize.value;

		if (0 >= size) {
			return new byte[0];
		}

		// Wrapping from offset 0 with length size lets get copy exactly the first size bytes.
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, size);

		if (null == byteBuffer) {
			return new byte[0];
		}

		// Only the first size bytes hold the JPEG data
		byte[] jpeg = new byte[size];
		byteBuffer.get(jpeg);

		return jpeg;
	}

	/**
	 * Get picture size
	 * 
	 * @return int
	 * @throws ConfigException
	 * @throws PlayerException
	 */
	private int getPictureSize() throws ConfigException, PlayerException {
		// The result is also stored in mPictureSize, which getThumbailBitmap reads for its sample
		// size, so this must run before a thumbnail is decoded.
		checkPlayerHandle();
		Player.MPInteger picWidth = new Player.MPInteger();
		Player.MPInteger picHeight = new Player.MPInteger();

		// BYTES_PER_PIXEL means picture pixel
		final int BYTES_PER_PIXEL = 3;

		if (!mPlayerHandle.getPictureSize(mPlayerPort, picWidth, picHeight)) {
			int errorCode = getError();
			throw new ConfigException("Player getPictureSize failed!", errorCode);
		}

		mPictureSize = picWidth.value * picHeight.value * BYTES_PER_PIXEL;

		return mPictureSize;
	}

	/**
	 * Create file path
	 * 
	 * @param fileDir
	 * @return String
	 */
	private String createFileDir(String fileDir) {
		// Returns the absolute path of fileDir, creating it and any missing parents when absent; a
		// null or empty name gives "", which callers treat as failure.
		if ((null == fileDir) || (fileDir.equals(""))) {
			return "";
		}

		File file;

		try {
			file = new File(fileDir);

			if ((null == file) || (file.exists())) {
				return file.getAbsolutePath();
			}

			// mkdirs also creates any missing parent directories.
			file.mkdirs();
			file.createNewFile();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		return file.getAbsolutePath();
	}

	private boolean createPictureFile(String dir, String picName) {
		// Sets mPictureFile to dir/picName and creates it empty if absent; an existing file is
		// kept and later overwritten. On an exception the field is cleared and false returned.
		if ((dir == null) || (picName == null) || dir.equals("") || picName.equals("")) {
			return false;
		}

		String filePath = createFileDir(dir);

		if ((null == filePath) || (filePath.equals(""))) {
			return false;
		}

		try {
			mPictureFile = new File(filePath + File.separator + picName);

			if ((null != mPictureFile) && (!mPictureFile.exists())) {
				mPictureFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mPictureFile = null;
			return false;
		}

		return true;
	}

	/**
	 * Remove capture picture file
	 */
	private void removePictureFile() {
		// Deletes the capture file and clears the field; a null field means there is nothing to
		// remove.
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

	private boolean createThumbnailFile(String dir, String picName) {
		// Same checks as createPictureFile, but the file is placed in a thumbnails subdirectory of
		// dir.
		if ((dir == null) || (picName == null) || dir.equals("") || picName.equals("")) {
			return false;
		}

		String filePath = createFileDir(dir);

		if ((null == filePath) || (filePath.equals(""))) {
			return false;
		}

		try {
			// Once mkdir has made the directory, createNewFile finds the path taken and changes
			// nothing.
			File file = new File(filePath + File.separator + THUMBNAILDIR);

			if ((null != file) && (!file.exists())) {
				file.mkdir();
				file.createNewFile();
			}

			mPicThumbnailFile = new File(file.getAbsolutePath() + File.separator + picName);

			if ((null != mPicThumbnailFile) && (!mPicThumbnailFile.exists())) {
				mPicThumbnailFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mPicThumbnailFile = null;
			return false;
		}

		return true;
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
	 * Writes the first len bytes, replacing any earlier content. On failure the stream is closed,
	 * the file deleted and mPictureFile cleared, so capture's removePictureFile then finds nothing
	 * to do.
	 */
	private boolean writePictureToFile(byte[] data, int len) {
		if ((null == data) || (len <= 0)) {
			return false;
		}

		if (null == mPictureFile) {
			return false;
		}

		FileOutputStream fileOutputStream = null;

		try {
			if (!mPictureFile.exists()) {
				mPictureFile.createNewFile();
			}

			fileOutputStream = new FileOutputStream(mPictureFile);

			fileOutputStream.write(data, 0, len);
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(fileOutputStream);
			mPictureFile.delete();
			mPictureFile = null;
			return false;
		}

		return true;
	}

	/**
	 * Decodes the JPEG into an 88x72 bitmap and re-encodes it at JPEG quality 100. A null bitmap
	 * returns false, and the caller then removes the empty file.
	 */
	private boolean writeThumbnailPictureToFile(byte[] data, int len) {
		if ((null == data) || (len <= 0)) {
			return false;
		}

		if (null == mPicThumbnailFile) {
			return false;
		}

		Bitmap bitmap = getThumbailBitmap(data, len);

		if (null == bitmap) {
			return false;
		}

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(mPicThumbnailFile);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(fos);
			removeThumbnailFile();
			return false;
		}

		return true;
	}

	/**
	 * Used on error paths where the stream may be null or already closed; a failed close is only
	 * printed.
	 */
	private void closeQuietly(FileOutputStream stream) {
		if (null == stream) {
			return;
		}

		try {
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Bitmap getThumbailBitmap(byte[] data, int len) {
		// The sample size reduces decoding before the fixed 88x72 scale. The integer division runs
		// first: a 704x576 frame gives 1,216,512 / 19,008 = 64, square root 8, minus 0.5 is 7.5,
		// cast to 7. Frames under 19,008 bytes give 0.
		if ((null == data) || (data.length <= 0)) {
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		final int DEFAULT_ONLY_PIC_SIZE = 88 * 72 * 3;

		options.inSampleSize = (int) Math.abs(Math.sqrt(mPictureSize / DEFAULT_ONLY_PIC_SIZE) - 0.5);
		Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, len, options), 88, 72, true);

		if (null == bitmap) {
			return null;
		}

		return bitmap;
	}

	@Override
	public void fast() throws ConfigException, PlayerException {
		// fast and slow send one library call each per invocation, and both need the playing
		// state.
		checkPlayerHandle();
		checkIsOnPlay();

		if (!mPlayerHandle.fast(mPlayerPort)) {
			int errorCode = getError();
			throw new ConfigException("Player fast failed!", errorCode);
		}
	}

	@Override
	public void slow() throws ConfigException, PlayerException {
		checkPlayerHandle();
		checkIsOnPlay();

		if (!mPlayerHandle.slow(mPlayerPort)) {
			int errorCode = getError();
			throw new ConfigException("Player fast failed!", errorCode);
		}
	}

	@Override
	public int getState() {
		// 0, 1 or 2 for stop, play or pause, as set by start, pause, resume and stop.
		return mCurrentPlaybackStatus;
	}

	@Override
	public long getStreamRate() {
		// Always 0 for this player.
		return 0;
	}

	@Override
	public long getFileLengthOfTime() throws ConfigException, PlayerException {
		checkPlayerHandle();
		checkIsOnPlay();

		// Only -1 means failure; any other value, zero included, is returned as is.
		long length = mPlayerHandle.getFileTime(mPlayerPort);

		if (ERROR_VALUE == length) {
			int errorCode = getError();
			throw new ConfigException("getFileLengthOfTime() Player getFileTime failed!", errorCode);
		}

		return length;
	}

	@Override
	public long getPlayedTime() throws ConfigException, PlayerException {
		checkPlayerHandle();
		checkIsOnPlay();

		// The same -1 rule applies, and the int result widens to long.
		int playedTime = mPlayerHandle.getPlayedTime(mPlayerPort);

		if (ERROR_VALUE == playedTime) {
			int errorCode = getError();
			throw new ConfigException("getFileLengthOfTime() Player getPlayedTime failed!", errorCode);
		}

		return playedTime;
	}

	@Override
	public void setPlayedTime(long seconds) throws PlayerException, ConfigException {
		checkPlayerHandle();
		checkIsOnPlay();

		// The int cast keeps only the low 32 bits, so values outside int range wrap before
		// reaching the library.
		if (!mPlayerHandle.setPlayedTimeEx(mPlayerPort, (int) seconds)) {
			int errorCode = getError();
			throw new ConfigException("setPlayedTime() fail, Player setPlayedTimeEx failed!", errorCode);
		}
	}

	@Override
	protected void setPlayPosition(float position) throws ConfigException, PlayerException {
		checkPlayerHandle();
		checkIsOnPlay();

		// Only negative positions are rejected here, with code 1; any upper bound is left to
		// setPlayPos.
		if (position < 0.0f) {
			throw new PlayerException("setPlayPosition() param position: " + position + "is error!", 1);
		}

		if (!mPlayerHandle.setPlayPos(mPlayerPort, position)) {
			int errorCode = getError();
			throw new ConfigException("setPlayPosition() Player setPlayPos failed!", errorCode);
		}
	}

	@Override
	protected float getPlayPosition() throws ConfigException, PlayerException {
		checkPlayerHandle();

		// No playing check here, so the position can also be read while paused; -1 means failure.
		float playPos = mPlayerHandle.getPlayPos(mPlayerPort);

		if (ERROR_VALUE == playPos) {
			int errorCode = getError();
			throw new ConfigException("getPlayPosition() Player getPlayPos failed!", errorCode);
		}

		return playPos;
	}

	@Override
	public void setMessageCallback(MediaPlayerMessageCallback messageCallback) throws PlayerException {
		// A null callback is refused with code 16, so once set the callback stays non-null until
		// replaced.
		if (null == messageCallback) {
			throw new PlayerException("setMessageCallback() messageCallback is null!", 16);
		}

		mMediaPlayerMessageCallback = messageCallback;
	}

	private void checkPlayerHandle() throws PlayerException {
		// Guards every library call: code 3 when there is no handle, code 4 when the port was
		// never obtained or was released.
		if (null == mPlayerHandle) {
			throw new PlayerException("Player Handle is null!", 3);
		}

		if (ERROR_PLAYER_PORT == mPlayerPort) {
			throw new PlayerException("Player Port error!", 4);
		}
	}

	@Override
	public void onPlayEnd(int nPort) {
		// Called by the library at end of file; nPort is not used. Without a callback the notice
		// is only logged.
		if (null == mMediaPlayerMessageCallback) {
			Logger.error(TAG, "mMediaPlayerMessageCallback is null !");
			return;
		}

		mMediaPlayerMessageCallback.onMessageCallback(FILE_FINISHED, 0, 0);
	}

	/**
	 * Check player is playing, otherwise throws PlayerException
	 * 
	 * @throws PlayerException
	 */
	protected void checkIsOnPlay() throws PlayerException {
		// Code 14 when stopped or paused.
		if (STATUS_PLAYING != mCurrentPlaybackStatus) {
			throw new PlayerException("MediaPlayer is not on Play.", 14);
		}
	}

	/**
	 * Get the last error code
	 * 
	 * @return int
	 */
	public int getError() {
		// Returns -1 without a handle or port, otherwise the library's last error for this port,
		// so it must be read before the port is freed.
		try {
			checkPlayerHandle();
		} catch (PlayerException error) {
			error.printStackTrace();
			return -1;
		}

		return mPlayerHandle.getLastError(mPlayerPort);
	}
}
