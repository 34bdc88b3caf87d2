/*
 * Sends a JSON string to the statistics collection endpoint and returns the HTTP status code, or
 * the ERR result value when the request fails. postJSON picks the transport from
 * GlobalInfo.URL_BASE. HTTPS goes through HttpsURLConnection with the body written as UTF-8.
 * Otherwise Apache HttpClient is used, with the body set by Util.setCompressedEntity. Both paths
 * build the target URL from endpointBase at call time.
 */
package com.talletia.statistics.sdk.comm;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ZTEStatisticsClient
{
  /** Read at each post, so that a base set by setCloudUrl after the first post is used. */
  private static String endpointBase() {
    return GlobalInfo.URL_BASE + "DataCollection?cmd=saveData";
  }

  private int postHttpJSON(String s)
  {
    // Starts as ERR, so any IOException before the status line is read returns that value.
    int statusCode = ConstantDefine.RESULT.ERR.getResultValue();

    HttpParams httpParams = new BasicHttpParams();
    int timeoutConnection = 30000;
    // Connect and read timeouts are both 30 s, so a stalled server blocks the caller for at most
    // about that long per phase.
    HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);

    int timeoutSocket = 30000;
    HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

    // A new client is built for every post and shut down in the finally block, so no connections
    // are pooled between calls.
    HttpClient httpClient = new DefaultHttpClient(httpParams);
    HttpPost httpPost = new HttpPost(endpointBase());

    httpPost.setHeader("Content-Type", "application/json");
    httpPost.setHeader("Accept", "application/json");

    StringBuilder builder = new StringBuilder();

    InputStream inputStream = null;
    try
    {
      Log.i("Posting JSON: " + s);
      Util.setCompressedEntity(GlobalInfo.context, s, httpPost);
      HttpResponse response = httpClient.execute(httpPost);
      inputStream = response.getEntity().getContent();
      byte[] bytes = new byte[1024];
      int rd;
      // The body is drained fully, but only the status code is returned.
      while ((rd = inputStream.read(bytes)) != -1) {
        builder.append(new String(bytes, 0, rd));
      }

      // Debug and verbose calls fall below doLog's threshold, so neither line reaches logcat.
      Log.d(response.getStatusLine().toString());

      Log.v("- %s", builder.toString());

      statusCode = response.getStatusLine().getStatusCode();
    }
    catch (IOException e) {
      Log.w("Error posting JSON: " + e.getClass().getCanonicalName() + 
        ": " + e.getMessage());
    } finally {
      if (inputStream != null)
        try {
          inputStream.close();
        }
        catch (Exception ignored)
        {
        }
      httpClient.getConnectionManager().shutdown();
    }
    return statusCode;
  }

  private int postHttpsJSON(String postData)
  {
    // Exceptions of any kind are caught here. An HTTP error status makes getInputStream throw, so
    // such responses also return ERR rather than their code.
    int responseCode = ConstantDefine.RESULT.ERR.getResultValue();
    HttpsURLConnection connection = null;
    try {
      URL url = new URL(endpointBase());
      connection = (HttpsURLConnection)url.openConnection();
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/json");
      connection.setRequestProperty("Accept", "application/json");
      connection.setDoOutput(true);
      connection.setDoInput(true);
      // The connection is opened before the body is written, and the response code is read only
      // after the whole reply is consumed.
      connection.connect();
      OutputStream os = connection.getOutputStream();
      os.write(postData.getBytes("UTF-8"));
      os.flush();
      os.close();
      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      StringBuffer result = new StringBuffer();
      String output;
      while ((output = reader.readLine()) != null) {
        result.append(output);
      }
      reader.close();
      responseCode = connection.getResponseCode();
      connection.disconnect();
    }
    catch (Exception e) {
      Log.e(getClass().getName(), e.getMessage());
    } finally {
      if (connection != null)
        connection.disconnect();
    }
    return responseCode;
  }

  public int postJSON(String s)
  {
    int ret;
    // Matches "https:" anywhere in the base, not only as its prefix.
    if (GlobalInfo.URL_BASE.contains("https:")) {
      ret = postHttpsJSON(s);
    }
    else
    {
      Log.d("not https url");
      ret = postHttpJSON(s);
    }
    return ret;
  }
}
