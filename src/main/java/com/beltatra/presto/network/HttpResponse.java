/*
 * Holds the result of one request: its URL, status, headers, raw body buffer and the listener
 * target used by notifyListener. The status starts at 502, so a response that is never filled in
 * reports a protocol error. The body accessors convert the StreamBuffer to bytes and decode them
 * as UTF-8 text, JSON or a Photo.
 */
package com.beltatra.presto.network;

import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.util.ByteData;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StreamBuffer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class HttpResponse
{
  public final static int STATUS_CODE_PROTOCOL_ERROR = 502;
  /**
   * Negative, so it falls outside both the success and the client-error ranges and lands in
   * getErrorMessage's network case.
   */
  public final static int STATUS_CODE_CLIENT_ERROR_NOT_REACHABLE = -666;
  
  private final String url;
  private int statusCode;
  private StreamBuffer body;
  /**
   * Holds one value per header name; HttpRequestTask stores only the first value.
   */
  private PropertyBag headers;
  private MessageListener listener;
  private int messageId;
  private Object tag;
  
  /**
   * Sends the response itself as arg1 and the tag as arg2; does nothing without a listener.
   */
  public void notifyListener()
  {
    if (listener != null)
    {
      listener.listenToMessage(messageId, this, tag);
    }
  }
  
  public HttpResponse(String requestUrl)
  {
    this.url = requestUrl;
    this.statusCode = STATUS_CODE_PROTOCOL_ERROR;
    this.headers = new PropertyBag(20);
  }

  public void setStatusCode(int statusCode)
  {
    this.statusCode = statusCode;
  }
  
  public void setBody(StreamBuffer body)
  {
    this.body = body;
  }

  public void setListener(MessageListener listener, int messageId, Object tag)
  {
    this.listener = listener;
    this.messageId = messageId;
    this.tag = tag;
  }
  
  public void addHeader(String key, String value)
  {
    this.headers.putString(key, value);
  }

  /**
   * These body accessors need a body to be set, which happens only after a 2xx response was read;
   * otherwise this.body is null.
   */
  public PropertyBag parseJsonMap() throws Exception
  {
    ByteData body = this.body.toByteData();
    String bodyString = new String(body.bytes, 0, body.length, "UTF-8");
    // The cast fails unless Json.fromJson returns a PropertyBag.
    return (PropertyBag)Json.fromJson(bodyString);
  }
  
  public Photo getPhoto() throws IOException
  {
    ByteData body = this.body.toByteData();
    return new Photo(body.bytes, body.length);
  }
  
  public String getText() throws UnsupportedEncodingException
  {
    ByteData body = this.body.toByteData();
    return new String(body.bytes, 0, body.length, "UTF-8");
  }
  
  public int getStatusCode()
  {
    return statusCode;
  }
  
  public ByteData getBodyBytes()
  {
    return body.toByteData();
  }

  public boolean isSuccess()
  {
    return ((statusCode >= 200) && (statusCode < 300));
  }
  
  public boolean isClientError()
  {
    return ((statusCode >= 400) && (statusCode < 500));
  }
  
  public String getUrl()
  {
    return url;
  }
}
