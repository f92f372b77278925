package com.garlevel.encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the values the application keeps or receives encrypted (the mail server password in
 * the ini, a password sent by a page outside the login): AES (ECB, PKCS5 padding) whose 16-byte
 * key is the MD5 digest of the text "DataEncryption", the cipher text written as hexadecimal
 * digits.
 */
public class DataEncryption
{
	private static final String KEY_TEXT = "DataEncryption";

	/** The plain text; "" for an empty value or one that does not decrypt. */
	public static String decrypt(String cipherText)
	{
		if (cipherText == null || cipherText.length() % 2 != 0)
			return "";
		try
		{
			byte[] bytes = new byte[cipherText.length() / 2];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) Integer.parseInt(cipherText.substring(2 * i, 2 * i + 2), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(KEY_TEXT.getBytes(StandardCharsets.UTF_8)), "AES"));
			return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException | NumberFormatException e)
		{
			return "";
		}
	}
}
