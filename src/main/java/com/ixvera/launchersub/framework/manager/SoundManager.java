package com.ixvera.launchersub.framework.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.ixvera.launchersub.R;

/**
 * Short sounds by index, loaded once from res/raw. Index 13 is the reminder chime.
 */
public class SoundManager {

	private static SoundManager instance;

	private SoundPool mSoundPool;
	/** index -> SoundPool sound id */
	private SparseIntArray mSounds = new SparseIntArray();

	public static synchronized SoundManager getSoundManager(Context context) {
		if (instance == null) {
			instance = new SoundManager(context.getApplicationContext());
		}
		return instance;
	}

	private SoundManager(Context context) {
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		mSounds.put(13, mSoundPool.load(context, R.raw.dingdong, 1));
	}

	/**
	 * An index with no sound plays nothing.
	 */
	public void playSound(int index) {
		mSoundPool.play(mSounds.get(index), 1f, 1f, 1, 0, 1f);
	}
}
