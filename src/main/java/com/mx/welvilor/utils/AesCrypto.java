/*
 * Encrypts and decrypts byte ranges with AES in CBC mode with PKCS5 padding. The key is the MD5
 * digest of the given secret bytes, not the secret itself. Both methods derive the key the same
 * way, so output of aesEncrypt decrypts with aesDecrypt given the same secret and IV.
 */
package com.mx.welvilor.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto
{

    public static byte[] aesDecrypt(byte[] content, int offset, int count, byte[] secret, byte[] ivBytes)
        throws NoSuchAlgorithmException,
        NoSuchPaddingException,
        InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
        IllegalBlockSizeException
  {
    MessageDigest md = MessageDigest.getInstance("MD5");
    // MD5 always yields 16 bytes whatever the secret's length, so the derived key is always
    // AES-128.
    byte[] digestOfPassword = md.digest(secret);
    SecretKeySpec keySpec = new SecretKeySpec(digestOfPassword, "AES");

    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    // The IV must be 16 bytes, the AES block size, or init throws
    // InvalidAlgorithmParameterException; it must equal the IV used to encrypt.
    cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(ivBytes));
    // Only count bytes starting at offset are read; a count that is not a multiple of 16, or bad
    // padding, makes doFinal throw.
    return cipher.doFinal(content, offset, count);
  }

  public static byte[] aesEncrypt(final byte[] plainText, int offset, int count,
      final byte[] secret,
      final byte[] ivBytes)
      throws NoSuchAlgorithmException, UnsupportedEncodingException, NoSuchPaddingException,
      InvalidKeyException,
      ShortBufferException, IllegalBlockSizeException, BadPaddingException,
      InvalidAlgorithmParameterException
  {
    MessageDigest md = MessageDigest.getInstance("MD5");
    byte[] digestOfPassword = md.digest(secret);
    SecretKeySpec keySpec = new SecretKeySpec(digestOfPassword, "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(ivBytes));
    // The output is sized for the padded result, since PKCS5 always adds at least one byte: count
    // 20 gives 32, and count 32 gives 48.
    byte[] encryptedWithMac = new byte[cipher.getOutputSize(count)];
    int enOffset = cipher.update(plainText, offset, count, encryptedWithMac, 0);
    // doFinal writes the padded final block right after the bytes update already produced,
    // starting at enOffset.
    cipher.doFinal(encryptedWithMac, enOffset);
    return encryptedWithMac;
  }
}
