package com.garlevel.alarmmailer;

import java.util.Base64;

/**
 * Data kept as text: Base64 (line breaks allowed).
 */
public class EncodeImage
{
	/** The bytes the Base64 text holds. */
	public static byte[] decodeImageData(String data)
	{
		return Base64.getMimeDecoder().decode(data);
	}
}
