package com.sysavia.riv_web.vertigo;

import org.apache.commons.codec.digest.UnixCrypt;

/**
 * One-way crypt(3) of a text with a two character salt.
 */
public class CRivCrypt
{
  private CRivCrypt()
  {
  }

  /**
   * Crypts the text with the salt. Only the first two characters of the salt
   * are used, so a trailing NUL is ignored.
   *
   * @param salt the salt, at least two characters
   * @param text the text to crypt; crypt(3) uses its first eight characters
   * @return the 13 character result, the salt followed by the hash
   */
  public static String rcCrypt(String salt, String text)
  {
    return UnixCrypt.crypt(text, salt.substring(0, 2));
  }
}
