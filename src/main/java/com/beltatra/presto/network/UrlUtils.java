/*
 * Form-encodes a string with URLEncoder using the platform default charset.
 */
package com.beltatra.presto.network;

import java.net.URLEncoder;

public class UrlUtils
{
  public static String encode(String name)
  {
    return URLEncoder.encode(name);
  }
}
