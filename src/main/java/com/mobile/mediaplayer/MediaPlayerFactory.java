/*
 * Chooses a MediaPlayer implementation from a Uri. A "file" scheme, in any letter case, gives a
 * FilePlayer. Otherwise the lowercased path is split on "/", and any segment equal to a playback
 * keyword gives a VodPlayer, while no match gives a Live player.
 */
package com.mobile.mediaplayer;

import android.net.Uri;

import com.mobile.error.PlayerException;

public class MediaPlayerFactory {

	private static final String LOCALFILE_FILED = "file";
	private static final String PLAYBACK_FILED_ONE = "vodbyname";
	private static final String PLAYBACK_FILED_TWO = "vodbytime";
	private static final String PLAYBACK_FILED_THREE = "vod";
	private static final String PLAYBACK_FILED_FOUR = "pcnvr:";
	private static final String PLAYBACK_FILED_FIVE = "vrm:";
	private static final String NCG_PLAYBACK = "ncg_playback:";

	/**
	 * Create player
	 * 
	 * @param uri
	 * @return MediaPlayer instance
	 * @throws PlayerException
	 */
	public static MediaPlayer createMediaPlayer(Uri uri) throws PlayerException {
		if (null == uri) {
			throw new PlayerException("Uri is null!", 6);
		}

		String scheme = uri.getScheme();
		
		// A Uri without a scheme fails with code 7.
		if ((scheme == null) || (scheme.equals(""))) {
			throw new PlayerException("Parse Uri failed!", 7);
		}

		if (scheme.toLowerCase().equals(LOCALFILE_FILED)) {
			return new FilePlayer(uri);
		} else {
			return createLiveorVodPlayer(uri);
		}

	}

	private static MediaPlayer createLiveorVodPlayer(Uri uri) throws PlayerException {
		if (null == uri) {
			throw new PlayerException("Uri is null!", 6);
		}

		// Example: path "/vod/12" splits into "", "vod" and "12", and the "vod" segment selects
		// VodPlayer. Keywords ending in a colon must match a whole segment, colon included. An
		// empty path, or "/", whose split leaves no segments, fails with code 7.
		String[] fields = createSplitFields(uri.getPath());

		if (fields.length == 0) {
			throw new PlayerException("parse Uri failed!", 7);
		}

		for (String field : fields) {//根据字段返回mediaplayer
			if ((field.equals(PLAYBACK_FILED_ONE)) || (field.equals(PLAYBACK_FILED_TWO)) || (field.equals(PLAYBACK_FILED_THREE))
					|| (field.equals(PLAYBACK_FILED_FOUR)) || (field.equals(PLAYBACK_FILED_FIVE)) || (field.equals(LOCALFILE_FILED))
					|| (field.equals(NCG_PLAYBACK))) {
				return new VodPlayer(uri);
			}
		}

		return new Live(uri);
	}

	private static String[] createSplitFields(String path) {
		if ((null == path) || (path.equals(""))) {
			return new String[0];
		}

		String[] fields = path.toLowerCase().split("/");

		if (null == fields) {
			return new String[0];
		}

		return fields;
	}

}
