package com.mobile.testDemo;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * Use SoundPool to play sounds instead of MediaPlayer.
 *
 */
public class SoundPlayer {
	
	/**
	 * Created on the first call. A call with another sound than the last one loads that sound, and
	 * a call with the same sound replays the loaded one.
	 */
	private static SoundPool soundPool = null;
	private static int soundId = -1;
	private static int loadedSound = 0;
	private static SoundPlayer INSTANCE = new SoundPlayer();
	
	private SoundPlayer() {
		
	}
	
	/**
	 * Play specified sound 
	 * @param context Context used to load the sound
	 * @param sound   Sound resource id
	 */
	public synchronized static void play(Context context, int sound) {
		if (null == soundPool) {
			// Allows up to 10 simultaneous streams on the music stream.
			SoundPlayer.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
            // SoundPool loads asynchronously, so a newly loaded sound plays once its load has
            // completed.
            SoundPlayer.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    if (0 == status) {
                        SoundPlayer.INSTANCE.new PlayTask().execute(sampleId);
                    }
                }
            });
            SoundPlayer.soundId = SoundPlayer.soundPool.load(context, sound, 1);
		} else if (sound != loadedSound) {
            SoundPlayer.soundId = SoundPlayer.soundPool.load(context, sound, 1);
		} else if (-1 != soundId) {
            SoundPlayer.INSTANCE.new PlayTask().execute(soundId);
		}
		SoundPlayer.loadedSound = sound;
	}

	private class PlayRunnable implements Runnable {
		public void run() {
	        SoundPlayer.INSTANCE.new PlayTask().execute(soundId);
		}
	}
	
	private class PlayTask extends AsyncTask<Integer, Integer, Void> {

		protected Void doInBackground(Integer... params) {	    
	        SoundPlayer.soundPool.play(params[0], 1, 1, 1, 0, 1);
	        
			return null;
		}
	}
}
