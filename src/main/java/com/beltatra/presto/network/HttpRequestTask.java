/*
 * Runs one HTTPS request on an AsyncTask background thread and fills the HttpResponse created in
 * the constructor. It then hands that response to its listener in onPostExecute, which AsyncTask
 * runs on the main thread. Callers set the method, headers, body and listener before calling send.
 * send checks reachability first and, with no network, reports a fixed status right away without
 * starting the task. The response keeps its initial 502 status until a response code or a failure
 * overwrites it.
 */
package com.beltatra.presto.network;

import android.os.AsyncTask;

import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.ByteData;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StreamBuffer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequestTask extends AsyncTask<Void, Void, HttpResponse>
{
  private String url;
  private PropertyBag headers;
  private ByteData body;
  private HttpResponse response;
  private String method;
  /**
   * When true, onPostExecute skips notifying the listener; send resets it to false.
   */
  private boolean detached;
  private boolean useCaches;

  public HttpRequestTask(String url, boolean useCaches)
  {
    this.url = url;
    this.useCaches = useCaches;
    this.headers = new PropertyBag(20);
    this.response = new HttpResponse(url);
    this.method = "GET";
  }
  
  @Override
  protected HttpResponse doInBackground(Void... params)
  {
    InputStream inputStream = null;
    HttpsURLConnection urlConnection = null;
    
    try
    {
      URL urlInstance = new URL(url);
      // The cast means a non-HTTPS URL throws here, and the catch below turns that into status
      // 500.
      urlConnection = (HttpsURLConnection)urlInstance.openConnection();

      // Both timeouts are in milliseconds, 20 seconds each.
      urlConnection.setReadTimeout(20000);
      urlConnection.setConnectTimeout(20000);
      urlConnection.setRequestMethod(method);
      urlConnection.setDoInput(true);
      urlConnection.setUseCaches(useCaches);
      
      // Keys are cast to String and values sent as their toString text.
      for (Map.Entry entry : headers.values.entrySet())
      {
        urlConnection.setRequestProperty((String)entry.getKey(), entry.getValue().toString());
      }
      
      if (body != null)
      {
        // Must be set before getOutputStream; the body has to be written before getResponseCode
        // sends the request.
        urlConnection.setDoOutput(true);
        OutputStream outputStream = urlConnection.getOutputStream();
        outputStream.write(body.bytes, 0, body.length);
        outputStream.flush();
        outputStream.close();
      }
      
      // Sends the request if not yet sent and reads the status line; the headers are read after
      // it.
      int statusCode = urlConnection.getResponseCode();
      response.setStatusCode(statusCode);
      
      for (Map.Entry<String, List<String>> entry : urlConnection.getHeaderFields().entrySet())
      {
        // Only the first value of each header is kept.
        response.addHeader(entry.getKey(), entry.getValue().get(0));
      }
      
      // Only a 2xx status reads the body; other statuses leave the response body unset.
      if ((statusCode >= 200) && (statusCode < 300))
      {
        inputStream = urlConnection.getInputStream();
        
        if (inputStream != null)
        {
          int contentLength = urlConnection.getContentLength();
          // A zero or unknown length is normalized to -1 before it is passed to readFully.
          if (contentLength <= 0)
          {
            contentLength = -1;
          }
          StreamBuffer body = StreamBuffer.readFully(inputStream, contentLength);
          response.setBody(body);
        }
      }
    }
    catch (Exception ex)
    {
      Log2.logThrowable(ex);
      // Any failure, including a timeout, replaces the status with 500, even if a real code was
      // already stored. Headers already copied stay in the response.
      response.setStatusCode(500);
    }
    finally
    {
      // Runs on success and on failure, closing the stream and releasing the connection.
      AppUtils.closeQuietly(inputStream);
      
      if (urlConnection != null)
      {
        urlConnection.disconnect();
      }
    }
    
    return response;
  }
  
  public void send()
  {
    detached = false;
    
    NetworkReachability reachability = NetworkReachability.getInstance();
    
    // Only a known-unreachable state stops the request; Wi-Fi and carrier data both proceed.
    if (reachability.getNetworkType() != NetworkReachability.REACHABLE_MACHINE_UNREACHABLE)
    {
      this.execute();
    }
    else
    {
      // This path notifies synchronously on the caller's thread, before send returns.
      response.setStatusCode(HttpResponse.STATUS_CODE_CLIENT_ERROR_NOT_REACHABLE);
      response.notifyListener();
    }
  }
  
  public void setMethod(String method)
  {
    this.method = method;
  }
  
  /**
   * A null body sends no request body, and a null contentType adds no Content-Type header.
   */
  public void setBody(String contentType, ByteData body)
  {
    this.body = body;
    
    if (contentType != null)
    {
      addHeader("Content-Type", contentType);
    }
  }
  
  public void addHeader(String key, String value)
  {
    headers.putString(key, value);
  }
  
  public void addHeaders(PropertyBag headers)
  {
    this.headers.putAll(headers);
  }
  
  public void setListener(MessageListener listener, int messageId, Object tag)
  {
    response.setListener(listener, messageId, tag);
  }
  
  public void setAccept(String accept)
  {
    addHeader("Accept", accept);
  }
  
  @Override
  protected void onPostExecute(HttpResponse result)
  {
    if (!detached)
    {
      result.notifyListener();
    }
  }
}
