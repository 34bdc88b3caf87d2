/*
 * Carries out one command string in RootCmdUtil's "args;op" format through whichever privileged
 * channel is available, and keeps the resulting status for getOperateResult. When
 * CommonFunctions.isAndroid14() is false, the command runs directly through RootCmdUtil. Otherwise
 * it goes to the binder client if tryConnectBinder succeeded earlier. If not, it tries a
 * filesystem local socket, then TCP to the local host, writes the line and reads back an integer
 * reply. The static socketType remembers which channel worked, so later instances reuse it, and
 * root execution is used only when no channel has ever connected.
 */
package com.talletia.backup.service;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.StrictMode;

import com.talletia.backup.application.jni.AppsBinderClient;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class RootRestoreClient {
    private Socket ipSocket = null;
    /**
     * Static, so a channel chosen by one instance steers every later instance in the process.
     */
    private static int socketType = 0;
    private final static int SOCKET_TYPE_NOT_CONNECTED = 0;
    private final static int SOCKET_TYPE_FILE = 1;
    private final static int SOCKET_TYPE_IP = 2;
    private final static int BINDER_TYPE = 3;
    public static final String SERVER_SOCKET = "/data/system/6939";
    private LocalSocket fileSocket = null;
    private PrintWriter out;
    private BufferedReader in;
    /**
     * Stays -1 when no route ran the command, for example when a previously working socket fails
     * to reconnect.
     */
    private int iCopyResult = -1;

    public RootRestoreClient() {
        
    }
        
    public RootRestoreClient(Context context, String streamStr) {
        try {
            
            // When this returns false, the command runs in-process via su and no socket is opened.
            if (!CommonFunctions.isAndroid14()) {
                iCopyResult = RootCmdUtil.execCmd(streamStr);
                return;
            }

            // The binder route is used only after an earlier tryConnectBinder call has succeeded.
            if(isConnectedBinder()){
                iCopyResult = exeCmd_Binder(streamStr);
                return;
            }
            connectSocket();
            
            if (fileSocket != null) {
                out = new PrintWriter(fileSocket.getOutputStream(), true);
            } else if (ipSocket != null) {
                out = new PrintWriter(ipSocket.getOutputStream(), true);
            }
            
            // out is null when neither socket connected. The reply is read before out is closed,
            // because closing the writer closes the socket stream.
            if (out != null) {
                out.println(streamStr);
                iCopyResult = getRestoreResult();
                out.close();
            } else {
                // Root execution is the fallback only if no socket kind has ever connected; once a
                // kind is recorded, a failed reconnect leaves the result at -1.
                if (socketType == SOCKET_TYPE_NOT_CONNECTED) {
                    if (RootCmdUtil.haveRoot()) {
                        iCopyResult = RootCmdUtil.execCmd(streamStr);
                    }
                }
            }
            
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both sockets are closed even if sending or reading throws.
            closeSocket();
        }
    }
    
    /**
     * The first call tries the file socket and then TCP, recording whichever connects. Later calls
     * retry only the recorded kind, once more after 500 ms. With BINDER_TYPE, no branch matches.
     */
    private void connectSocket() {
        
        CommonFunctions.loadBusyBox();

        if (socketType == SOCKET_TYPE_NOT_CONNECTED) {
            if (connectFileSocket()) {
                socketType = SOCKET_TYPE_FILE;
            } else if (connectIPSocket()) {
                socketType = SOCKET_TYPE_IP;
            }
        } else if (socketType == SOCKET_TYPE_FILE) {
            if (!connectFileSocket()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                connectFileSocket();
            }
        } else if (socketType == SOCKET_TYPE_IP) {
            if (!connectIPSocket()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                connectIPSocket();
            }
        }
    }

    private boolean connectIPSocket() {
        try {
            // Connects to port 6939 on the address of the local host.
            ipSocket = new Socket(InetAddress.getLocalHost().getHostAddress(),
                    6939);
        } catch (Exception e) {
            e.printStackTrace();
            ipSocket = null;
        }

        return (ipSocket != null);
    }
    
    private boolean connectFileSocket() {
        try {
            fileSocket = new LocalSocket();
            fileSocket.connect(new LocalSocketAddress(SERVER_SOCKET,
                    LocalSocketAddress.Namespace.FILESYSTEM));
        } catch (Exception e) {
            e.printStackTrace();
            // A half-open LocalSocket is closed before the field is cleared, so a failed attempt
            // leaves nothing to close later.
            if (fileSocket != null) {
                try {
                    fileSocket.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
            fileSocket = null;
        }

        return (fileSocket != null);
    }
    
    private void closeSocket() {
        if (fileSocket != null) {
            try {
                fileSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileSocket = null;
        }

        if (ipSocket != null) {
            try {
                ipSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ipSocket = null;
        }
    }
    
    /**
     * Reads one reply line from whichever socket is open. End of stream gives 0, and a non-numeric
     * line throws NumberFormatException out to the caller.
     */
    public int getRestoreResult() throws IOException {
        int iResult = 0;

        if (fileSocket != null) {
            in = new BufferedReader(new InputStreamReader(
                    fileSocket.getInputStream()));
        } else if (ipSocket != null) {
            in = new BufferedReader(new InputStreamReader(
                    ipSocket.getInputStream()));
        }

        String line = in.readLine();
        
        if (line != null) {
            iResult = Integer.parseInt(line);
        }

        in.close();
        return iResult;
    }
    
    /**
     * Probes whether a socket channel can connect, under StrictMode policies. The VM policy is
     * restored afterwards, but the thread policy set here stays on the calling thread.
     */
    public boolean isSocketOpen(){

        StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(tp);
        
        StrictMode.VmPolicy oldVp = StrictMode.getVmPolicy();
        // penaltyDeath ends the process if a closable leak is detected while the policy is active.
        StrictMode.VmPolicy vp = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects().penaltyLog().penaltyDeath().build();
        StrictMode.setVmPolicy(vp);
        
        boolean bRet = false;
        try {
            connectSocket(); 
            
            if (fileSocket != null && fileSocket.isConnected()){
                bRet = true;
            }else if (ipSocket != null && ipSocket.isConnected()){
                bRet = true;
            }
            
        } catch (Exception e) {
            bRet = false; 
            e.printStackTrace();
        } finally{
            
            // The probe connection is always closed, so a later instance must reconnect.
            closeSocket();
            StrictMode.setVmPolicy(oldVp);
        }
        
        return bRet;
    }
    
    public int getOperateResult() {
        return iCopyResult;
    }
    
    /**
     * A negative result from connect means failure. Success switches the shared socketType to the
     * binder route for every later instance.
     */
    public boolean tryConnectBinder() {
        Logging.d("try Connect RootBinder!");
        AppsBinderClient rootBinder = new AppsBinderClient();
        int ret = rootBinder.connect();
        if (ret < 0) {
            return false;
        }
        Logging.d("Connected binderapp6939!");
        socketType = BINDER_TYPE;
        return true;
    }
    
    private boolean isConnectedBinder() {
        return socketType == BINDER_TYPE;
    }
    
    /**
     * Creates a new client for each command and returns send's result unchanged as the operation
     * status.
     */
    private int exeCmd_Binder(String cmd) {
        AppsBinderClient rootBinder = new AppsBinderClient();
        int ret = rootBinder.send(cmd);
        Logging.d("binderapp6939:" + cmd + "ret:" + ret);

        return ret;
    } 
}
