/*
 * Fetches text over HTTP. GET goes through request, which can memoise results in a static cache
 * shared by every instance. PostRequest sends form-encoded pairs with five-second timeouts and no
 * caching. The runnable form calls request on whatever thread runs it and passes the text to the
 * listener, or -1 to onRequestFailed when the result is null. Protocol and I/O failures become
 * null rather than exceptions.
 */
package com.quadelin.android.client.http;

import com.quadelin.android.util.KeyValueCache;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class StringRequest implements Runnable
{

  /**
   * Shared by every instance and thread, and keyed by the request URL's hashCode rather than by
   * the URL itself.
   */
  private static KeyValueCache<Integer, String> cache = new KeyValueCache<Integer, String>(100, 80);

  private String m_sRequest;
  private boolean useCache;
  private RequestListener<String> m_listener;

  public StringRequest(String sRequest, RequestListener<String> listener)
  {
    // Caching is on by default, so a repeated identical URL returns the first stored text.
    this(sRequest, listener, true);
  }

  public StringRequest(String sRequest, RequestListener<String> listener, boolean useCache)
  {
    m_sRequest = sRequest;
    m_listener = listener;
    this.useCache = useCache;
  }

  @Override
  public void run()
  {
    String result = request(m_sRequest, useCache);
    if (result != null)
    {
      m_listener.onRequestSuccess(result);
    } else
    {
      m_listener.onRequestFailed(-1);
    }
  }

  /**
   * Unlike request, this checks no status code and never touches the cache. A response without an
   * entity yields null.
   */
  public static String PostRequest(String sRequest, List<NameValuePair> nameValuePair)
  {
    HttpClient httpclient = new DefaultHttpClient();
    HttpPost httpRequest = new HttpPost(sRequest);
    // Both timeouts are in milliseconds.
    httpclient.getParams().setParameter("http.socket.timeout", 5000);
    httpclient.getParams().setParameter("http.connection.timeout", 5000);

    String result = null;
    try
    {
      // Encoding the pairs can throw UnsupportedEncodingException, which ends in a null result.
      httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePair));

      result = httpclient.execute(httpRequest, new ResponseHandler<String>()
      {
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException
        {
          HttpEntity entity = response.getEntity();
          String data = null;
          if (entity != null)
          {
            data = EntityUtils.toString(entity);
          }
          return data;
        }
      });
    } catch (UnsupportedEncodingException e)
    {
      result = null;
    } catch (ClientProtocolException e)
    {
      result = null;
    } catch (IOException e)
    {
      result = null;
    }

    return result;
  }

  public static String request(String sRequest)
  {
    return request(sRequest, true);
  }

  public static String request(String sRequest, boolean useCache)
  {
    // Stays 0 when caching is off, since the key is then neither read nor written.
    int requestID = 0;

    if (useCache)
    {
      requestID = sRequest.hashCode();
      String cachedResult = cache.get(requestID);
      if (cachedResult != null)
      {
        return cachedResult;
      }
    }

    HttpClient httpClient = new DefaultHttpClient();
    HttpUriRequest httpRequest = new HttpGet(sRequest);
    String result = null;

    try
    {
      result = httpClient.execute(httpRequest, new ResponseHandler<String>()
      {
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException
        {
          // An error status fails the request, so its error page is neither cached nor returned.
          if (response.getStatusLine().getStatusCode() >= 300)
          {
            // HttpResponseException is a ClientProtocolException, so this lands in the catch below
            // and the method returns null.
            throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
          }
          HttpEntity entity = response.getEntity();
          String data = null;
          if (entity != null)
          {
            data = EntityUtils.toString(entity);
          }
          return data;
        }
      });

      httpRequest.abort();

      // Reached only after a successful execute, so a failed request is never cached.
      if (useCache)
      {
        cache.put(requestID, result);
      }
    } catch (ClientProtocolException e)
    {
      result = null;
    } catch (IOException e)
    {
      result = null;
    }
    // Runs after both success and failure, but not on a cache hit, which returns before any client
    // is created.
    httpClient.getConnectionManager().shutdown();

    return result;
  }
}
