/*
 * Fetches the body of a URL with an HTTP GET as a byte array. The static request method does it
 * synchronously, and run does the same on whatever thread executes the instance, then reports to
 * the RequestListener. A failure or a response without a body becomes null, which run turns into
 * onRequestFailed(-1).
 */
package com.quadelin.android.client.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BytesRequest implements Runnable
{
  private String m_sRequest;
  private RequestListener<byte[]> m_listener;

  public BytesRequest(String sRequest, RequestListener<byte[]> listener)
  {
    m_sRequest = sRequest;
    m_listener = listener;
  }

  @Override
  public void run()
  {
    byte[] result = request(m_sRequest);
    if (result != null)
    {
      m_listener.onRequestSuccess(result);
    } else
    {
      m_listener.onRequestFailed(-1);
    }
  }

  /**
   * Blocks until the body is read. The status code is not checked, so an error page's body comes
   * back like any other.
   */
  public static byte[] request(String sRequest)
  {
    HttpClient httpClient = new DefaultHttpClient();
    HttpUriRequest httpRequest = new HttpGet(sRequest);

    byte[] result = null;
    try
    {
      result = httpClient.execute(httpRequest, new ResponseHandler<byte[]>()
      {

        @Override
        public byte[] handleResponse(HttpResponse response) throws ClientProtocolException, IOException
        {
          HttpEntity entity = response.getEntity();
          byte[] data = null;
          if (entity != null)
          {
            data = EntityUtils.toByteArray(entity);
          }
          return data;
        }
      });

      // Runs only after the handler has read the whole body into result, so aborting cannot cut
      // the data short.
      httpRequest.abort();
    } catch (ClientProtocolException e)
    {
      result = null;
    } catch (IOException e)
    {
      result = null;
    }

    return result;
  }

}
