/*
 * Builds MD5 digests of delimited strings and returns them as lowercase hex text. Each hashing
 * method joins its inputs with a separator, lowercases the text, digests its bytes and passes the
 * 16-byte result to convertHexString, which gives 32 hex characters. The colon-joined methods also
 * append a fixed suffix. On a digest failure each method prints to standard error and returns
 * null.
 */
package com.telnevex.lib.c2call.crypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hashing helpers
 */

public class MD5Crypt
{
  /**
   * Lowercases each of the three parts and joins them with '#'. Unlike the other methods it calls
   * toLowerCase on the raw arguments, so a null argument throws NullPointerException rather than
   * returning null.
   */
  public static String crypt(String sessionId, String affiliateId, String email)
  {
    MessageDigest echallenge = null;
    try
    {
      echallenge = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException ex)
    {
      System.err.println("crypt" + ex);
      return null;
    }
    echallenge.reset();
    StringBuilder buf = new StringBuilder(sessionId.toLowerCase());
    buf.append("#");
    buf.append(affiliateId.toLowerCase());
    buf.append("#");
    buf.append(email.toLowerCase());
    echallenge.update(buf.toString().getBytes());

    byte[] enc = echallenge.digest();
    return convertHexString(enc);
  }
  
  /**
   * Hashes "userid:password" plus the fixed suffix, lowercasing the whole string including the
   * password. String.valueOf and StringBuilder.append turn a null value into the text "null", so
   * null inputs still produce a digest. Any exception yields null.
   */
  public static String cryptUserAuth(String useridAddress, String password)
  {
    String crypt=null;
    
    try
    {
      MessageDigest echallenge = MessageDigest.getInstance("MD5");
      echallenge.reset();
      StringBuilder buf = new StringBuilder(String.valueOf(useridAddress));
      buf.append(":");
      buf.append(password);
      buf.append(":AUTH_SALT_PLACEHOLDER");
      echallenge.update(buf.toString().toLowerCase().getBytes());

      byte[] enc = echallenge.digest();
      crypt = convertHexString(enc);
    }
    catch(Exception ex)
    {
      System.err.println("cryptUserAuth"+ex);
    }
    return crypt;
  }

  /**
   * Uses the same scheme as cryptUserAuth, with username, regId and a different suffix.
   */
  public static String cryptRegister(String username, String regId)
  {
    String crypt=null;
    
    try
    {
      MessageDigest echallenge = MessageDigest.getInstance("MD5");
      echallenge.reset();
      StringBuilder buf = new StringBuilder(String.valueOf(username));
      buf.append(":");
      buf.append(regId);
      buf.append(":REGISTER_SALT_PLACEHOLDER");
      echallenge.update(buf.toString().toLowerCase().getBytes());

      byte[] enc = echallenge.digest();
      crypt = convertHexString(enc);
    }
    catch(Exception ex)
    {
      System.err.println("cryptUserAuth"+ex);
    }
    return crypt;
  }

  
  
  
  
  /**
   * Hashes only the lowercased session id followed by the suffix that cryptUserAuth also uses.
   */
  public static String cryptAWSKey(String sessionid)
  {
     String crypt=null;
     try
     {
       MessageDigest echallenge = MessageDigest.getInstance("MD5");
       echallenge.reset();
       StringBuilder buf = new StringBuilder(String.valueOf(sessionid));
       buf.append(":AUTH_SALT_PLACEHOLDER");
       echallenge.update(buf.toString().toLowerCase().getBytes());

       byte[] enc = echallenge.digest();
       crypt = convertHexString(enc);
     }
     catch(Exception ex)
     {
       System.err.println("cryptAWSKey"+ex);
     }
     return crypt;    
  }
  
  /**
   * Converts each byte to two lowercase hex digits, so the output is twice the input length. An
   * empty array gives "".
   */
  public static String convertHexString(byte[] data)
  {
    String cnv = "";
    String out = "";
    for (byte element : data)
    {
      // The 0xff mask stops sign extension. Byte -1 becomes "ff", not "ffffffff". Byte 10 becomes
      // "a", which the branch below pads to "0a".
      out=("" + Integer.toHexString(element & 0xff));

      if (out.length() == 1)
      {
        cnv = cnv + "0" + out;
      }
      else
      {
        cnv += out;
      }
    }
    return cnv;
  }
}
