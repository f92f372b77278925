package com.garlevel.DISSecurity;

import java.nio.charset.StandardCharsets;

/**
 * Reads a text kept in the settings as bytes, one char per byte (ISO-8859-1), as
 * EncodeImage.decodeImageData gives them: the bytes are the text's UTF-8.
 */
public class DISSecurity
{
	public static String decode(String bytes)
	{
		return new String(bytes.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}
}
