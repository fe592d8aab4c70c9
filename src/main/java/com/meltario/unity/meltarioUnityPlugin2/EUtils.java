/*
 * Encrypts text with AES in ECB mode, using the 16-byte MD5 digest of the key string's UTF-8 bytes
 * as the key, and hex-encodes the result through the controller's asHex.
 */
package com.meltario.unity.meltarioUnityPlugin2;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * ポイントサーバ用の暗号化
 * 鍵文字列のMD5(16byte)をAESの鍵にして、結果を16進文字列で返す
 */
public class EUtils
{
	public static String encryptWithPKCS5Padding(String key, String text){
		try{
			byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			// PKCS5 padding rounds up to whole 16-byte blocks: 5 bytes of text give one block and
			// 32 hex digits, while exactly 16 bytes give two blocks.
			return meltarioUnityPlugin2Controller.asHex(cipher.doFinal(text.getBytes("UTF-8")));
		}catch(Exception e){
			throw new IllegalStateException(e);
		}
	}
}
