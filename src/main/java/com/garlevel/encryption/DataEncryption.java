package com.garlevel.encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the passwords kept in the settings (for instance the mail server's): AES-128 (ECB,
 * PKCS5 padding) whose key is the MD5 digest of the text "DataEncryption", the cipher text written
 * in Base64.
 */
public class DataEncryption
{
	/** The plain text; "" for an empty value or one that does not decrypt. */
	public static String decrypt(String cipherText)
	{
		if (cipherText == null || cipherText.trim().isEmpty())
			return "";
		try
		{
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5")
					.digest("DataEncryption".getBytes(StandardCharsets.UTF_8)), "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.trim())), StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			return "";
		}
	}
}
