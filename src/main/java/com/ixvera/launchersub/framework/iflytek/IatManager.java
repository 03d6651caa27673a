package com.ixvera.launchersub.framework.iflytek;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.ixvera.launchersub.util.SPUtil;

import java.util.ArrayList;

/**
 * The app's voice input on the platform SpeechRecognizer. Recognition runs while the user holds
 * a button: startUnder on press, stopUnder on release, then the listener hears the result. The
 * language follows the "speech_accent" setting: Cantonese when true, Mandarin otherwise.
 */
public class IatManager {

	private static final String[] CALL_PREFIXES = {"打电话给", "呼叫"};

	private static IatManager instance;

	private final Context mContext;
	private SpeechRecognizer mRecognizer;
	private IatListener mListener;
	private String mLanguage;

	private IatManager(Context context) {
		mContext = context.getApplicationContext();
		resetInit();
	}

	public static synchronized IatManager getInstance(Context context) {
		if (instance == null) {
			instance = new IatManager(context);
		}
		return instance;
	}

	/** Re-reads the accent setting; a recognition in progress is dropped. */
	public void resetInit() {
		stopIat();
		mLanguage = SPUtil.getInstance().getBoolean("speech_accent", false) ? "yue-Hant-HK" : "zh-CN";
	}

	public void startUnder(Context context, IatListener listener) {
		if (mRecognizer == null) {
			mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
			mRecognizer.setRecognitionListener(new Listener());
		} else {
			mRecognizer.cancel();
		}
		mListener = listener;
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, mLanguage);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());
		mRecognizer.startListening(intent);
	}

	/** Ends listening; the result of what was said comes to the listener. */
	public void stopUnder() {
		if (mRecognizer != null) {
			mRecognizer.stopListening();
		}
	}

	/** Ends recognition and drops its result. */
	public void stopIat() {
		if (mRecognizer != null) {
			mRecognizer.cancel();
		}
		mListener = null;
	}

	private static String errorText(int error) {
		switch (error) {
		case SpeechRecognizer.ERROR_NO_MATCH:
		case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
			return "没有听清，请再说一遍";
		case SpeechRecognizer.ERROR_AUDIO:
			return "录音出错，请检查麦克风";
		case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
			return "没有录音权限";
		case SpeechRecognizer.ERROR_NETWORK:
		case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
		case SpeechRecognizer.ERROR_SERVER:
			return "网络不给力，请稍后再试";
		case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
			return "语音识别忙，请稍后再试";
		default:
			return "语音识别出错";
		}
	}

	private class Listener implements RecognitionListener {

		@Override
		public void onReadyForSpeech(Bundle params) {
		}

		@Override
		public void onBeginningOfSpeech() {
		}

		@Override
		public void onRmsChanged(float rmsdB) {
			// rmsdB runs about -2 to 10.
			if (mListener != null) {
				mListener.volumeChanged(Math.max(0, Math.min(30, (int) ((rmsdB + 2) * 2.5f))));
			}
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onError(int error) {
			IatListener listener = mListener;
			mListener = null;
			if (listener != null) {
				listener.onError(errorText(error) + ".(" + error + ")");
			}
		}

		@Override
		public void onResults(Bundle results) {
			IatListener listener = mListener;
			mListener = null;
			if (listener == null) {
				return;
			}
			ArrayList<String> texts = results == null ? null
					: results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			String text = texts == null || texts.isEmpty() || texts.get(0) == null ? "" : texts.get(0);
			text = text.replaceAll("[。，！？,.!?\\s]+$", "");
			String call = "";
			for (String prefix : CALL_PREFIXES) {
				if (text.startsWith(prefix)) {
					text = text.substring(prefix.length());
					call = "CALL";
					break;
				}
			}
			listener.onResult(new String[] {text, call});
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}
	}
}
