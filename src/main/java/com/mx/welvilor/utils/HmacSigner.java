package com.mx.welvilor.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Computes HMAC-SHA1 signatures keyed by the bytes of the string key in the platform default
 * charset. hmacSha1Base64 wraps hmacSha1 and encodes its 20-byte result as single-line Base64, and
 * hmacSha1Chunks signs several arrays as if they were one concatenated array.
 */
public class HmacSigner
{

  public static String hmacSha1Base64(final byte[] plainText, final String key)
      throws NoSuchAlgorithmException, InvalidKeyException
  {
    byte[] hmacData = hmacSha1(plainText, key);
    return Base64.encodeToString(hmacData, Base64.NO_WRAP);
  }

  public static byte[] hmacSha1(final byte[] plainText, final String key)
      throws NoSuchAlgorithmException, InvalidKeyException
  {
    Mac hmacSha1 = Mac.getInstance("HmacSHA1");
    SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), hmacSha1.getAlgorithm());
    hmacSha1.init(signingKey);
    return hmacSha1.doFinal(plainText);
  }

  public static byte[] hmacSha1Chunks(final String key, final byte[]... plainChunks) throws
      NoSuchAlgorithmException,
      InvalidKeyException
  {
    Mac hmacSha1 = Mac.getInstance("HmacSHA1");
    SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), hmacSha1.getAlgorithm());
    hmacSha1.init(signingKey);
    for (byte[] chunk : plainChunks)
    {
      // Null or empty chunks are skipped, so signing (a, null, b) gives the same result as signing
      // (a, b).
      if (chunk != null && chunk.length > 0)
      {
        hmacSha1.update(chunk);
      }
    }
    return hmacSha1.doFinal();
  }
}
