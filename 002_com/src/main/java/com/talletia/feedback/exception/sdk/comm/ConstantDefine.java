/*
 * Constants shared by the reporting code: outcome codes, default endpoint and device-identifier
 * strings, and record categories with their short type strings.
 */
package com.talletia.feedback.exception.sdk.comm;

public final class ConstantDefine
{
    public enum RESULT
    {
        /**
         * PayloadManager sets BUSY for every category when a send run is already active, and EMP
         * when nothing was stored.
         */
        OK(1), ERR(-1), EMP(0), BUSY(9);
        private final int result;
        
        RESULT(int result)
        {
            this.result = result;
        }
        
        public int getResultValue()
        {
            return result;
        }
    };
    
    public static String defualtUrl = "http://collector.example/submit/";
    public static String defualtIMEI = "999999999999999";
    
    public enum RecordType
    {
        DEVICE("device"), PAGEVIEW("pv"), LAUNCH("launch"), EVENT("event"), EXCEPTION("exception");
        private final String mTypeValue;
        
        RecordType(String typeValue)
        {
            this.mTypeValue = typeValue;
        }
        
        public String getTypeValue()
        {
            return this.mTypeValue;
        }
    };
    
}
