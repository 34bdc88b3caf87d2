/*
 * Declares native connect and send-a-string methods, each returning an int from native code.
 */
package com.talletia.backup.application.jni;

public class AppsBinderClient {
    public native int connect();

    public native int send(String param);
}
