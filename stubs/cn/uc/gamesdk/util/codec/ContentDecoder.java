// Stand-in for the UC game SDK's ContentDecoder (the SDK is not available here). The SDK hides its
// entry.xml with an encoding; no decoder of it is written: the bytes are handed on as UTF-8 text,
// so a plain XML config is what runs here.
package cn.uc.gamesdk.util.codec;

import java.nio.charset.StandardCharsets;

public class ContentDecoder {
	public static String decode(byte[] content) {
		return new String(content, StandardCharsets.UTF_8);
	}
}
