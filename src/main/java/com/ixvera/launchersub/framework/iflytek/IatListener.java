package com.ixvera.launchersub.framework.iflytek;

/**
 * Results of one voice recognition started by IatManager.startUnder.
 */
public interface IatListener {

	/** Input level while listening, 0 to 30. */
	void volumeChanged(int volume);

	/** result[0] the recognized text; result[1] "CALL" when the user asked to call, else "". */
	void onResult(String[] result);

	/** A message ending in ".(code)"; the text before the last '.' is for the user. */
	void onError(String error);
}
