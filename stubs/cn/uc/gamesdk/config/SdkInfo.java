// Stand-in for the UC game SDK's SdkInfo (the SDK is not available here): the field its jar config parser sets.
package cn.uc.gamesdk.config;

public class SdkInfo {
	public static String version;
}
