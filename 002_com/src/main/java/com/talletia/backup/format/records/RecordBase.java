/*
 * Holds one string value for subclasses such as SmsRecord; it starts as the empty string.
 */
package com.talletia.backup.format.records;

public class RecordBase {
    private String value = "";
    
    public void setValue(String value){
        this.value = value;
    }
    public String getValue(){
        return value;
    }

}
