/*
 * Uploads stored exception reports on a background thread and tells a ReportCallback how each
 * report type fared. ensureRunning is the entry point: it returns without action on a null context
 * or callback, answers BUSY for every type while a run is active, and otherwise starts run on a
 * new thread. run walks all ReportType values, but only EXCEPTION does any work. uploadStored
 * sends each stored record through HttpSender, deletes the records the server accepted, and
 * records OK, ERR or EMP in the shared results map, which the callback then receives.
 */
package com.talletia.feedback.upload;

import com.talletia.crashreport.Config;
import com.talletia.crashreport.Logger;
import com.talletia.crashreport.ReportCallback;
import com.talletia.feedback.cache.DatabaseStore;
import com.talletia.feedback.cache.ExceptionStore;
import com.talletia.feedback.cache.ProviderStore;
import com.talletia.feedback.sdk.InstallHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 上报器
 */
public class ReportUploader implements Runnable {
  private static ReportUploader instance;
  /**
   * running and callback are static, but they change only while the singleton's monitor is held,
   * in ensureRunning and in the finally block of run, so at most one upload thread exists at a
   * time.
   */
  private static boolean running = false;
  private static ReportCallback callback = null;

  /**
   * The callback receives this same map, which the next run clears, so it must copy the map to
   * keep the results.
   */
  private Map<ReportType, ResultCode> results;

  private ReportUploader() {
    results = new HashMap<ReportType, ResultCode>();
  }

  public static synchronized ReportUploader getInstance() {
    if (instance == null) {
      instance = new ReportUploader();
    }

    return instance;
  }

  private String buildPayload(final ReportType reportType) {
    String result = "";
    switch (reportType) {
    default:
      break;
    }
    return result;
  }

  private boolean sendPayload(final String payload, final ReportType reportType) {
    int code = new HttpSender().send(payload);
    Logger.info("http type = " + reportType.getValue() + ", result =" + code);

    boolean isSent = true;

    // A code outside 200–299 counts as not sent when it is 403, 404 or outside 400–500, including
    // -1 from a failed request; any other code from 400 to 500, such as 400 or 500, leaves isSent
    // true, and uploadStored then deletes the record.
    if (code < HttpURLConnection.HTTP_OK || code >= 300) {
      if (code >= 400 && code <= 500) {
        if (code == HttpURLConnection.HTTP_FORBIDDEN
          || code == HttpURLConnection.HTTP_NOT_FOUND) {
          isSent = false;
        } else {
          Logger.info("Server error 403,404");
        }
      } else {
        Logger.debug("Unable to send JSON.");
        isSent = false;
      }
    }

    return isSent;
  }

  private String buildEndpoint(final ReportType reportType) {
    String result = "";
    switch (reportType) {
    default:
      break;
    }
    return result;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private void uploadStored(final ReportType reportType) {
    ExceptionStore exceptionStore = null;
    // Stored reports are read through the content provider when InstallHelper reports the named
    // app's data present, and from the local database otherwise.
    if (InstallHelper.isAppDataPresent("com.talletia.feedback")) {
      exceptionStore = new ProviderStore();
    } else {
      exceptionStore = new DatabaseStore();
    }
    ArrayList<Integer> ids = exceptionStore.listIds();

    if (ids.size() != 0) {
      boolean allSent = true;

      for (Integer id : ids) {
        String content = exceptionStore.getContent(id);
        boolean result = sendPayload(content, reportType);

        // Only accepted records are deleted, so rejected ones stay stored for the next run; a
        // single failure marks the whole type ERR.
        if (result) {
          exceptionStore.delete(id);
        } else {
          allSent = false;
        }
      }

      if (allSent) {
        results.put(reportType, ResultCode.OK);
      } else {
        results.put(reportType, ResultCode.ERR);
      }
    } else {
      results.put(reportType, ResultCode.EMP);
    }
  }

  private void uploadPayload(final ReportType reportType) {
    String payload = buildPayload(reportType);
    if (payload.length() > 0) {
      boolean result = sendPayload(payload, reportType);
      if (result) {
        buildEndpoint(reportType);
        results.put(reportType, ResultCode.OK);
      } else {
        results.put(reportType, ResultCode.ERR);
      }
    } else {
      results.put(reportType, ResultCode.EMP);
    }
  }

  public synchronized void ensureRunning(final ReportCallback pCallback) {
    Logger.warn("ensureRunning = " + running);
    // The callback is stored only when a new run starts, so the callback of a run in progress is
    // kept.
    if (Config.context == null || pCallback == null) {
      Logger.warn("ensureRunning context or param is null ");
      return;
    }
    if (running) {
      // an upload is already in progress: report every type as busy
      Map<ReportType, ResultCode> result = new HashMap<ReportType, ResultCode>();
      for (ReportType type : ReportType.values()) {
        result.put(type, ResultCode.BUSY);
      }
      pCallback.onSent(result);
    } else {
      callback = pCallback;
      running = true;
      new Thread(this).start();
    }
  }

  @Override
  public void run() {
    results.clear();
    boolean reported = false;
    try {
      for (ReportType type : ReportType.values()) {
        switch (type) {
        case EXCEPTION:
          uploadStored(type);
          break;
        default:
        }
      }
      reported = true;
      callback.onSent(results);
    } catch (Exception e) {
      Logger.error(e.getMessage());
      if (!reported && callback != null) {
        if (!results.containsKey(ReportType.EXCEPTION)) {
          results.put(ReportType.EXCEPTION, ResultCode.ERR);
        }
        callback.onSent(results);
      }
    } finally {
      // If an upload throws, the callback gets ERR for it. Running is still cleared, so later calls
      // can start a new run.
      synchronized (this) {
        running = false;
      }
    }
    Logger.warn("run() running = " + running);
  }
}
