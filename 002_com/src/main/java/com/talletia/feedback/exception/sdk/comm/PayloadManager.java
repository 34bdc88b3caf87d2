/*
 * Uploads stored exception records on a background thread and reports one outcome per record
 * category to a caller's callback. ensureRunning, on the single shared instance, either answers
 * BUSY at once or saves the callback, sets running and starts a thread on run. run walks the
 * categories but processes only EXCEPTION: exceptType posts each stored record through send and
 * deletes it once send reports delivery. The static running flag keeps runs from overlapping, and
 * run clears it when it ends.
 */
package com.talletia.feedback.exception.sdk.comm;

import com.talletia.feedback.exception.sdk.ExceptionSendResult;
import com.talletia.feedback.exception.sdk.GlobalInfo;
import com.talletia.feedback.exception.sdk.Log;
import com.talletia.feedback.exception.sdk.comm.ConstantDefine.RESULT;
import com.talletia.feedback.exception.sdk.comm.ConstantDefine.RecordType;
import com.talletia.feedback.exception.sdk.db.ExcepDDM;
import com.talletia.feedback.exception.sdk.db.ExceptDao;
import com.talletia.feedback.exception.sdk.db.ProviderDao;
import com.talletia.feedback.sdk.GeneralUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PayloadManager implements Runnable
{
    private static boolean running = false;

    private static PayloadManager instance;

    private static ExceptionSendResult sendResult = null;

    /**
     * Filled by one run and handed straight to the callback, then cleared at the start of the next
     * run, so a callback that keeps the map reference sees it emptied and refilled.
     */
    private Map<RecordType, RESULT> resultMap = new HashMap<RecordType, RESULT>();

    private PayloadManager()
    {}

    public static synchronized PayloadManager getInstance()
    {
        if (null == PayloadManager.instance)
        {
            PayloadManager.instance = new PayloadManager();
        }
        return PayloadManager.instance;
    }

    public synchronized void ensureRunning(ExceptionSendResult csr)
    {
        Log.w("ensureRunning = " + PayloadManager.running);
        // Without a context or a callback nothing is started and no result is reported.
        if ((GlobalInfo.context == null) || (csr == null))
        {
            Log.w("ensureRunning context or param is null ");
            return;
        }

        if (PayloadManager.running)
        {
            // A fresh map is used here, so the busy reply leaves the active run's result map
            // untouched; every category gets BUSY, including the ones a run never processes.
            Map<RecordType, RESULT> tmpMap = new HashMap<RecordType, RESULT>();
            for (RecordType rt : RecordType.values())
            {
                tmpMap.put(rt, RESULT.BUSY);
            }
            csr.result(tmpMap);
        }
        else
        {
            // Stored only when a run starts, so the active run reports to its own caller.
            PayloadManager.sendResult = csr;
            PayloadManager.running = true;
            new Thread(this).start();
        }
    }

    private String genEffectivePayLoad(RecordType recordType)
    {
        String json = "";

        return json;
    }

    private String deleteRecord(RecordType recordType)
    {
        String json = "";
        return json;
    }

    /**
     * running is cleared in finally even on failure. If anything throws before the callback is
     * called, it is called with ERR for the unfinished type.
     */
    public void run()
    {
        this.resultMap.clear();
        // Set before the callback call so that if the callback itself throws, the catch block does
        // not call it a second time.
        boolean reported = false;
        try
        {
            for (RecordType rt : RecordType.values())
            {
                if (rt.equals(RecordType.EXCEPTION))
                {
                    if (rt.equals(RecordType.EXCEPTION))
                    {
                        this.exceptType(rt);
                    }
                }
            }
            reported = true;
            PayloadManager.sendResult.result(this.resultMap);
        }
        catch (Exception e)
        {
            Log.e(e.getMessage());
            if (!reported && (PayloadManager.sendResult != null))
            {
                // Keeps any outcome exceptType already recorded and otherwise marks the exception
                // category ERR, so the caller still gets an answer.
                if (!this.resultMap.containsKey(RecordType.EXCEPTION))
                {
                    this.resultMap.put(RecordType.EXCEPTION, RESULT.ERR);
                }
                PayloadManager.sendResult.result(this.resultMap);
            }
        }
        finally
        {
            PayloadManager.running = false;
        }
        Log.w("run() running = " + PayloadManager.running);
    }

    private void exceptType(RecordType type)
    {
        ExcepDDM xtd;
        // The store is chosen on each run: ProviderDao when GeneralUtils.isInstallByread returns
        // true for the feedback package name, otherwise the local ExceptDao.
        if (GeneralUtils.isInstallByread("com.talletia.feedback"))
        {
            xtd = new ProviderDao();
        }
        else
        {
            xtd = new ExceptDao();
        }
        // Record ids come in the order the store returns them; an empty list yields EMP.
        ArrayList<Integer> als = xtd.getExceptionCount();

        if (als.size() != 0)
        {
            boolean result = true;
            // Each record is sent and deleted on its own, and a failed send leaves that record
            // stored for a later run; for ids 4, 7 and 9 with 7 failing, 4 and 9 are deleted and
            // the category is ERR.
            for (Integer k : als)
            {
                String json = xtd.getJsonString(k);
                if (send(json, type))
                {
                    xtd.deleteRecord(k);
                }
                else
                {
                    result = false;
                }
            }

            if (result)
            {
                this.resultMap.put(type, RESULT.OK);
            }
            else
            {
                this.resultMap.put(type, RESULT.ERR);
            }
        }
        else
        {
            this.resultMap.put(type, RESULT.EMP);
        }
    }

    private void comType(RecordType type)
    {
        String json = this.genEffectivePayLoad(type);
        if (json.length() > 0)
        {
            if (this.send(json, type))
            {
                this.deleteRecord(type);
                this.resultMap.put(type, RESULT.OK);
            }
            else
            {
                this.resultMap.put(type, RESULT.ERR);
            }
        }
        else
        {
            this.resultMap.put(type, RESULT.EMP);
        }
    }

    private boolean send(String json, RecordType recordType)
    {
        boolean result = false;
        ZTEHttpClient client = new ZTEHttpClient();
        int code = client.postJSON(json);
        Log.i("http type = " + recordType.getTypeValue() + ", result =" + code);
        if ((code >= 200) && (code < 300))
        {
            result = true;
        }
        else
        {
            // Within 400 to 500 only 403 and 404 count as failures; any other code there, such as
            // 400 or 500, counts as delivered, so exceptType deletes the record. Codes such as 302
            // or 503 reach the else branch and count as failures.
            if ((code >= 400) && (code <= 500))
            {
                if ((code == 403) || (code == 404))
                {
                    result = false;
                }
                else
                {
                    Log.i("Server error 403,404");
                    result = true;
                }
            }
            else
            {
                Log.d("Unable to send JSON.");
                result = false;
            }

        }
        return result;
    }

}
