// Stand-in for the UC game SDK's StringUtil (the SDK is not available here): the member its jar config parser calls.
package cn.uc.gamesdk.util;

public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
