package com.garlevel.DISSecurity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the passwords clients send: Blowfish (ECB, PKCS5 padding) whose 16-byte key is the MD5
 * digest of the given key text, the cipher text written as hexadecimal digits.
 */
public class BlowFish
{
	public BlowFish()
	{
	}

	/** The plain text, or "" when the cipher text does not decrypt under the key. */
	public String decrypt(String cipherText, String key)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish"));
			return new String(cipher.doFinal(hexToBytes(cipherText)), StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			return "";
		}
	}

	private static byte[] hexToBytes(String hex)
	{
		if (hex.length() % 2 != 0)
			throw new IllegalArgumentException("odd number of hex digits");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}
}
