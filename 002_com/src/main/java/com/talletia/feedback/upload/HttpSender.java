/*
 * Posts a JSON string to the saveData path under Config.serverUrl and returns the HTTP status
 * code, or -1 when the request fails. send picks the transport by checking whether
 * Config.serverUrl contains "https:". It uses either an HttpsURLConnection with a fresh TLS
 * context or an Apache DefaultHttpClient with 3-second timeouts. Each call builds and tears down
 * its own connection.
 */
package com.talletia.feedback.upload;

import com.talletia.crashreport.Config;
import com.talletia.crashreport.Logger;
import com.talletia.feedback.stats.crashreport.util.DeviceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpSender {
  /**
   * Built once during class initialization, so Config.serverUrl must be set before HttpSender is
   * first used; later changes reach the scheme check in send but not this URL.
   */
  private static final String postUrl =
      Config.serverUrl + "exception/do?cmd=saveData";

  private int postHttps(final String postJson) {
    URL url = null;
    OutputStream outStream = null;
    BufferedReader in = null;
    HttpsURLConnection con = null;
    int httpResult = -1;
    try {
      SSLContext sslContext = SSLContext.getInstance("TLS");

      // default trust managers: server certificates are validated
      sslContext.init(null, null, new SecureRandom());

      SSLSocketFactory factory = sslContext.getSocketFactory();

      // This replaces the process-wide default factory, so it affects every HttpsURLConnection
      // opened afterwards, not only this one.
      HttpsURLConnection.setDefaultSSLSocketFactory(factory);

      url = new URL(postUrl);
      con = (HttpsURLConnection) url.openConnection();

      con.setRequestMethod("POST");
      con.setRequestProperty("Content-Type", "application/json");
      con.setRequestProperty("Accept", "application/json");

      con.setRequestProperty("Crypt", "NO");

      con.setDoOutput(true);
      con.setDoInput(true);

      con.connect();

      // The body is sent as UTF-8 bytes, and the exchange completes when the input stream is
      // requested below.
      byte[] postDataBytes = postJson.getBytes("UTF-8");
      outStream = con.getOutputStream();

      outStream.write(postDataBytes);
      outStream.flush();
      outStream.close();

      in = new BufferedReader(new InputStreamReader(con.getInputStream()));
      String line = null;
      StringBuffer reponse = new StringBuffer();
      // The response body is read fully and then dropped; only the status code is returned.
      while ((line = in.readLine()) != null) {
        reponse.append(line);
      }
      in.close();

      // getInputStream throws for any status of 400 or above, so such replies end in the catch and
      // return -1; a 403, for example, is reported as -1, not 403.
      httpResult = con.getResponseCode();

      con.disconnect();

    } catch (Exception le) {
      Logger.error(getClass().getName(), le.getMessage());
    } finally {
      if (outStream != null) {
        try {
          outStream.close();
        } catch (IOException e) {
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
      if (con != null) {
        con.disconnect();
      }
    }
    return httpResult;
  }

  private int postHttp(final String postJson) {
    int code = -1;

    BasicHttpParams httpParams = new BasicHttpParams();

    // Both the connect wait and the read wait are capped at 3000 ms; a timeout is an IOException
    // and yields -1.
    HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
    HttpConnectionParams.setSoTimeout(httpParams, 3000);

    HttpClient httpClient = new DefaultHttpClient(httpParams);
    HttpPost post = new HttpPost(postUrl);

    post.setHeader("Content-Type", "application/json");
    post.setHeader("Accept", "application/json");

    InputStream in = null;

    StringBuilder builder = new StringBuilder();

    try {
      HttpResponse httpResponse;

      Logger.info("Posting JSON: " + postJson);

      post.setEntity(new StringEntity(postJson));

      DeviceUtils.setGzipEntity(Config.context, postJson, post);

      httpResponse = httpClient.execute(post);
      in = httpResponse.getEntity().getContent();
      byte[] bytes = new byte[1024];
      int count;
      // The reply is read in 1024-byte chunks and is used only for logging.
      while ((count = in.read(bytes)) != -1) {
        builder.append(new String(bytes, 0, count));
      }

      Logger.debug(httpResponse.getStatusLine().toString());
      Logger.verbose("- %s", builder.toString());

      // Unlike postHttps, this path returns 4xx and 5xx codes as they are, because the Apache
      // client does not throw on them.
      code = httpResponse.getStatusLine().getStatusCode();
    } catch (IOException e) {
      Logger.warn(
          "Error posting JSON: " + e.getClass().getCanonicalName()
          + ": " + e.getMessage());
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception e) {
        }
      }
      // Each call creates its own client, so shutting down its connection manager here releases
      // everything that call opened.
      httpClient.getConnectionManager().shutdown();
    }

    return code;
  }

  public int send(final String postJson) {
    int result = -1;
    if (Config.serverUrl.contains("https:")) {
      result = postHttps(postJson);
    } else {
      Logger.debug("not https url");
      result = postHttp(postJson);
    }
    return result;
  }
}
