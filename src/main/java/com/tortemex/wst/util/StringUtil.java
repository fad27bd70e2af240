package com.tortemex.wst.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * 字符串工具.
 */
public class StringUtil {

	/**
	 * 将服务器返回的文字转为正常的UTF-8文字.
	 * null gives "". Text that is already proper (the server sends UTF-8 JSON) is returned
	 * unchanged; only text whose chars are all single bytes that together form valid UTF-8
	 * (UTF-8 read as ISO-8859-1) is decoded again.
	 */
	public static String convertToUTF8(String s) {
		if (s == null) {
			return "";
		}
		boolean highByte = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 0xff) {
				return s;
			}
			if (c >= 0x80) {
				highByte = true;
			}
		}
		if (!highByte) {
			return s;
		}
		try {
			return Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(s.getBytes(Charset.forName("ISO-8859-1"))))
					.toString();
		} catch (CharacterCodingException e) {
			return s;
		}
	}
}
