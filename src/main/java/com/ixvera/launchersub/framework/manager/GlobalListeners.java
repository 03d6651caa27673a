/*
 * Keeps a process-wide registry of GloChangerListener callbacks keyed by integer id, such as the
 * three ids declared here. One part of the code registers a listener under an id, and another
 * looks it up by the same id and calls processMessage. Registering again under an id replaces the
 * earlier listener, and getInstance gives the shared registry.
 */
package com.ixvera.launchersub.framework.manager;

import android.util.SparseArray;

public class GlobalListeners {
	private static final String TAG = GlobalListeners.class.getSimpleName();

	public static final int VOICE_ACTIVITY_ID = 0x101;
	public static final int PHOTO_ACTIVITY_ID = 0x102;
	public static final int HOME_PHOTO_ID = 0x103;

	private static GlobalListeners instance;

	private SparseArray<GloChangerListener> chatListeners;

	public GlobalListeners() {
		chatListeners = new SparseArray<GlobalListeners.GloChangerListener>(5);
	}

	public static synchronized GlobalListeners getInstance() {
		if (instance == null) {
			instance = new GlobalListeners();
		}
		return instance;
	}

	/**
	 * Returns null when no listener is registered under the id.
	 */
	public GloChangerListener getChatListener(int listenerId) {
		GloChangerListener listener = null;
		if (chatListeners != null
				&& chatListeners.indexOfKey(listenerId) >= 0) {
			listener = chatListeners.get(listenerId);
		}
		return listener;
	}

	public void addChatListener(int listenerId, GloChangerListener listener) {
		chatListeners.put(listenerId, listener);
	}

	public void removeListener(int listenerId) {
		chatListeners.remove(listenerId);

	}

	public interface GloChangerListener {
		void processMessage(int msgId, Object msg);
	}
}
