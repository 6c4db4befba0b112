/*
 * Static helpers that build an HttpRequestTask for each call, wrap the caller's ResponseCallback
 * in a ResponseListener and send the request. Unless the request is silent, the listener shows the
 * loading window when it is created and hides it after the callback returns, pairing each show
 * with one hide. getErrorMessage turns a status range into localized text prefixed by the URL.
 */
package com.beltatra.presto.network;

import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.util.ByteData;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.LoadingWindow;
import com.beltatra.studio.biz.R;

import java.io.UnsupportedEncodingException;

public class HttpRequests
{
  public static void get(String url,
      PropertyBag headers, String accept, boolean useCaches, boolean silent,
      ResponseCallback callback)
  {
    execute(url, "GET", useCaches, null, null, accept, silent, headers, callback);
  }
  
  /**
   * POST requests disable caching. The body goes out only together with a non-null contentType,
   * following the rule in execute.
   */
  public static void post(String url, String contentType,
      ByteData body, String accept,
      PropertyBag headers,
      boolean silent, ResponseCallback callback)
  {
    execute(url, "POST", false, body, contentType, accept, silent, headers, callback);
  }

  public static void post(String url, String contentType,
      String bodyString, String accept,
      PropertyBag headers,
      boolean silent, ResponseCallback callback)
  {
    try
    {
      // The string is encoded as UTF-8 bytes. If encoding throws, only the stack trace is printed:
      // no request is sent, the callback is not called and no loading window is shown.
      execute(url, "POST", false, new ByteData(bodyString.getBytes("UTF8")), contentType, accept, silent, headers, callback);
    } catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
  }
  
  private static void execute(String url,
      String method, boolean useCaches, ByteData body, String contentType,
      String accept, boolean silent,
      PropertyBag headers, ResponseCallback callback)
  {
    HttpRequestTask task = new HttpRequestTask(url, useCaches);
    // When silent is false, creating the listener shows the loading window before the
    // request is sent.
    ResponseListener listener = new ResponseListener(callback, silent);
    
    if (headers != null)
    {
      task.addHeaders(headers);
    }
    
    if (contentType != null)
    {
      // A body is attached only when both it and contentType are non-null; a body with a null
      // content type is not sent.
      if (body != null)
      {
        task.setBody(contentType, body);
      }
    }
    
    task.setMethod(method);
    task.setAccept(accept);
    // Message id 0 and a null tag are passed through unchanged; ResponseListener ignores both.
    task.setListener(listener, 0, null);
    Log2.logInfo("Sending " + method + " network request for: " + url);
    task.send();
  }
  
  private static class ResponseListener implements MessageListener
  {
    private ResponseCallback callback;
    private boolean silent;

    /**
     * Creates a message listener for handling the result of a HTTP request.
     * 
     * @param callback
     *          The callback that receives the response, if set.
     * @param silent
     *          False if the loading window should be shown while the request runs.
     */
    ResponseListener(ResponseCallback callback, boolean silent)
    {
      this.callback = callback;
      this.silent = silent;

      if (!this.silent)
      {
    	  LoadingWindow.show();
      }
    }

    @Override
    public void listenToMessage(int messageId, Object arg1, Object arg2)
    {
      // HttpResponse.notifyListener passes the response itself as arg1.
      HttpResponse response = (HttpResponse)arg1;
      Log2.logInfo("Received network response for: " + response.getUrl());
      
      if (callback != null)
      {
        try {callback.onResponse(response, silent);}
        // Errors thrown by the callback are only logged.
        catch (Throwable t)
        {
          Log2.logException(t);
        }
      }

      // Hide the loading window shown by the constructor.
      if (!silent)
      {
    	  LoadingWindow.hide();
      }
    }
  }
  
  /**
   * Examples: 404 gives the client text, 503 gives the server text, and 302, 200 or -666 all fall
   * to the network text.
   */
  public static String getErrorMessage(String requestUrl, int statusCode)
  {
    if ((statusCode >= 400) && (statusCode <= 499))
    {
      return requestUrl + " " + StringUtil.getResourceString(R.string.client_err_reason);
    }
    else if ((statusCode >= 500) && (statusCode <= 599))
    {
      return requestUrl + " " + StringUtil.getResourceString(R.string.server_err_reason);
    }
    else
    {
      return requestUrl + " " + StringUtil.getResourceString(R.string.network_err_reason);
    }
  }
}
