// Stand-in for this class of the a_vcard library, which can't be had here; see the class comment and README "Stand-ins".
package a_vcard.android.text;

/**
 * Stand-in for the a_vcard library's copy of android.text.TextUtils (an outside jar that can't be
 * had here): hands on to the platform's TextUtils.
 */
public class TextUtils {

	public static boolean isEmpty(CharSequence str) {
		return android.text.TextUtils.isEmpty(str);
	}
}
