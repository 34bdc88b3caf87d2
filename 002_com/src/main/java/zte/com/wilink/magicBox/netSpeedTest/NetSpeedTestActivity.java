/*
 * Screen that runs a Wi-Fi speed test and shows its results. onCreate binds the views, creates the
 * shared DownloadProgress stats object and immediately calls startTest. startTest resets stats and
 * checks that Wi-Fi is connected, then posts MSG_DOWNLOAD_START to the handler and runs a
 * DownloadTestRunnable on its own thread. setTesting swaps between the testing and result layouts
 * and stops the downloader whenever testing ends. refreshViews turns stats into the speed texts,
 * the gauge angle and the progress ring. stopTest, called from onDestroy, stops any running
 * download and drops pending MSG_UPDATE messages.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

import zte.com.wilink.util.ResUtil;
import zte.com.wilink.util.StartupHelper;

public class NetSpeedTestActivity extends Activity
{
    private static final String TAG = "NetSpeedTestActivity";
    private static final String PING_SUCCESS_KEY = "ping_success";
    private static final String PING_FAILED_KEY = "ping_failed";
    private View speedTestingLayout;
    private View speedInfoLayout;
    private Button loiterButton;
    private RoundProgressBar retestButton;
    private TextView warnText;
    TextView hintText;
    private ImageView speedImage;
    private CircleBackgroundView circleBackground;
    private ImageView pointerImage;
    private RoundProgressBar stopButton;
    private WifiManager wifiManager;
    private boolean testing;
    private static Toast toast;
    private MultiDownloader downloadController;
    
    /**
     * Thresholds in the same units as stats.averageSpeed. updateSpeedHint compares against them
     * from the highest down to pick the speed category.
     */
    private static final int THRESHOLD_CHAT = 50/2;
    private static final int THRESHOLD_WEB = 150/2;
    private static final int THRESHOLD_GAME = 250/2;
    private static final int THRESHOLD_VIDEO = 500/2;
    
    private static final String URL_BAIDU_SEARCH = "http://gdown.baidu.com/data/wisegame/baidusearch_Android_10189_1399k.apk";
    private static final String URL_BAIDU_YUN = "http://gdown.baidu.com/data/wisegame/cbebdfe14611b520/baiduyun_303.apk";
    private static final String URL_PHONE_EXPERT = "http://cdn.market.dorvevo.com/data/upload/2012/12_09/22/cn.lgx.phoneexpert_221804.apk";
    private static final String URL_UDASHI = "http://dlsw.baidu.com/sw-search-sp/soft/1d/10375/udashi_3.0.1393831545.exe";
    
    /**
     * Piecewise linear map from speed to gauge angle, truncated to whole degrees. Speeds 0–150 map
     * to 0–217.5, and speeds 150–250 add 36 more degrees. For example, 100 gives 145 and 200 gives
     * (50*36/100)+217.5 = 235.5, which truncates to 235.
     */
    private float speedToAngle(float speed) {
        //280 degree max
        if(speed <= 150) {
            return (int) (speed * 217.5 / 150);
        } else if(speed < 250) {
            return (int) ((speed - 150) * 36 / 100 + 217.5);
        } else if(speed < 999) {
            return (int) ((speed - 250) * 36 / 749 + 217.5 + 36);
        }
        return 280;
    }
    private String formatNumber(float speed, String pattern) {
        return new DecimalFormat(pattern).format(speed);
    }

    /**
     * Runs one system ping. A non-zero exit status returns PING_FAILED_KEY at once. On success,
     * the text between "time=" and "ms" is taken from the output. If an exception occurs while
     * starting the command, the result stays "failed". If the output has no time line,
     * PING_SUCCESS_KEY is returned.
     */
    private String pingHost(String host) {
        BufferedReader in = null;
        Runtime r = Runtime.getRuntime();
        String pingCommand = "/system/bin/ping -c 1 " + host;
        String resultString = "failed";
        Process p = null;
        try {
            p = r.exec(pingCommand);
            int status = p.waitFor();
            Log.i(TAG, "getPingTimes try PING ...status:" + status);
            if (status == 0) {
                resultString = PING_SUCCESS_KEY;
            } else {
                resultString = PING_FAILED_KEY;
                Log.i(TAG, "getPingTimes  " + PING_FAILED_KEY);
                return resultString;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + " 01");
        }

        try {
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = "";
            while ((line = in.readLine()) != null) {
                line += "\r\n";
                if (line.contains("time=")) {
                    int startIndex = line.indexOf("time=");
                    int endIndex = line.indexOf("ms");
                    String timeField = line.substring(startIndex, endIndex);
                    String timeValue = timeField.substring(5);
                    Log.i(TAG, "PING timeresult = " + timeValue + " " + startIndex + " " + endIndex);
                    // Skips the five characters of "time=". For example, "...time=23.4 ms" yields
                    // "23.4 ", which the final trim turns into "23.4".
                    resultString = line.substring(startIndex + 5, endIndex);
                }
                Log.i(TAG, "PING info = " + line);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + " 02");
        }
        Log.i(TAG, "getPingTimes ok ...");
        return resultString.trim();
    }
    
    ProgressUpdateRunnable pingRunnable;
    DownloadTestRunnable downloadRunnable;
    Thread spareThread;
    WaitRunnable speedMonitor;
    Thread pingThread;
    Thread downloadThread;
    boolean ready;
    long startTime;
    long lastTime;
    long endTime;
    TextView allSizeText = null;
    TextView netSpeedText = null;
    TextView netSpeedUnitText = null;
    TextView aveSpeedText = null;
    TextView maxSpeedText = null;
    TextView hasDownText = null;
    TextView pingTimeText = null;
    ImageView ringImage = null;
    byte[] buffer = null;
    DownloadProgress stats = null;
    DownloadSession session = null;
    private final int MSG_DOWNLOAD_START = 1;
    private final int MSG_PING_DONE = 2;
    private final int MSG_PROGRESS = 3;
    private final int MSG_SPEED_UPDATE = 4;
    private final int MSG_FINISHED = 5;
    private final int MSG_UPDATE = 6;
    TextView unitText;

    /**
     * Receives the MSG_* codes declared above. Work posted here runs on the thread that created
     * the activity.
     */
    Handler handler = new SpeedHandler(this);
    
    private void clearState(){
      
    }

    private void showWifiDialog(int title)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(ResUtil.getLayoutId(this, "lkz_simple_dialog"), null);

        TextView titleView = (TextView) dialogView.findViewById(ResUtil.getViewId(this, "title"));
        titleView.setText(title);

        TextView summry = (TextView) dialogView.findViewById(ResUtil.getViewId(this, "summry"));
        summry.setText(ResUtil.getStringId(this, "lkz_location_wifi_not_open"));

        Button btn_ok = (Button) dialogView.findViewById(ResUtil.getViewId(this, "btn_ok"));
        btn_ok.setText(ResUtil.getStringId(this, "lkz_location_open_wlan_button"));
        
        Button btn_cancel = (Button) dialogView.findViewById(ResUtil.getViewId(this, "btn_cancel"));
        btn_cancel.setText(ResUtil.getStringId(this, "lkz_location_dialog_cancel_button"));
        
        AlertDialog dialog = new AlertDialog.Builder(this).setInverseBackgroundForced(true).create();
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();
        
        btn_ok.setOnClickListener(new EnableWifiClickListener(this, dialog));
        btn_cancel.setOnClickListener(new DismissDialogClickListener(this, dialog));
    }

    /**
     * Reuses one static Toast and only updates its text, so rapid calls replace the message shown
     * instead of queueing new ones.
     */
    public static void showToast(Context context, String message, int time)
    {
        if (null == toast)
        {
            toast = Toast.makeText(context, message, time);
        } else
        {
            toast.setText(message);
        }

        toast.show();
    }

    /**
     * Logs and returns without downloading if the session failed its checks. Otherwise a
     * MultiDownloader takes over the session.
     */
    void startThreads(DownloadSession session) {
        if (!session.isValid()) {
            Log.i(TAG, "sorry, you can not download ");
            return;
        }
      
        downloadController = new MultiDownloader(session);
        downloadController.start5();
    }
    

    /**
     * Leaving the testing state always stops the downloader. linkTestComplete(false) and stopTest
     * both rely on this.
     */
    private void setTesting(boolean testing)
    {
        this.testing = testing;
        this.speedTestingLayout.setVisibility(testing ? View.VISIBLE : View.GONE);
        this.speedInfoLayout.setVisibility(testing ? View.GONE : View.VISIBLE);
        
        if(!testing){
            stopDownload();
        }
    }

    private String formatOneDecimal(float d)
    {
        return new DecimalFormat("0.0").format(d);
    }
    
    private void stopDownload()
    {
        if (downloadController != null) {
          downloadController.stop();
        }
    }

    
    /**
     * Speeds at or above 1024 KB/s are shown in MB/s. For example, 1536 becomes "1.5 MB/s" and 800
     * becomes "800.0 KB/s".
     */
    final String formatSpeed(float speed) {
        return speed >= 1024.0F ? (new StringBuilder()).append(formatOneDecimal(speed / 1024.0F)).append(" MB/s").toString() : (new StringBuilder()).append(formatOneDecimal(speed)).append(" KB/s").toString();
    }

    final void updatePingText() {
        pingTimeText.setText(stats.latencyText);
    }

    /**
     * The formatted strings carry their unit, which is split off here so the number and the unit
     * go into separate views.
     */
    final void refreshViews() {
        maxSpeedText.setText(peakSpeedText());
        
        updateSpeedHint();
        
        String currentSpeedTxt = currentSpeedText();
        if(currentSpeedTxt.contains(" MB/s")) {
            aveSpeedText.setText(currentSpeedTxt.replace(" MB/s", ""));
            unitText.setText("MB/s");
        } else if(currentSpeedTxt.contains(" KB/s")) {
            aveSpeedText.setText(currentSpeedTxt.replace(" KB/s", ""));
            unitText.setText("KB/s");
        }
        
        String instantSpeedTxt = instantSpeedText();
        if(instantSpeedTxt.contains(" MB/s")) {
            netSpeedText.setText(instantSpeedTxt.replace(" MB/s", ""));
            netSpeedUnitText.setText("MB/s");
        } else if(instantSpeedTxt.contains(" KB/s")) {
            netSpeedText.setText(instantSpeedTxt.replace(" KB/s", ""));
            netSpeedUnitText.setText("KB/s");
        }
        
        float angle = speedToAngle(stats.currentSpeed);
        circleBackground.setAngle(angle);
        // The pointer image is rotated by the gauge angle minus 144.
        pointerImage.setRotation(angle - 144);
        
        hasDownText.setText(downloadedText());
        allSizeText.setText(sizeText());
        
        stopButton.setProgress(stats.progressPercent);
    }
    
    private void updateSpeedHint() {
        String type = "";
        
        // Every branch sets both the icon and the category name, which is later placed in the hint
        // text.
        if(stats.averageSpeed >= THRESHOLD_VIDEO) {
            speedImage.setBackgroundResource(ResUtil.getDrawableId(this, "lkz_speed_video"));
            type = getResources().getString(ResUtil.getStringId(this, "lkz_speed_video"));
        } else if(stats.averageSpeed >= THRESHOLD_GAME) {
            speedImage.setBackgroundResource(ResUtil.getDrawableId(this, "lkz_speed_game"));
            type = getResources().getString(ResUtil.getStringId(this, "lkz_speed_game"));
        } else if(stats.averageSpeed >= THRESHOLD_WEB) {
            speedImage.setBackgroundResource(ResUtil.getDrawableId(this, "lkz_speed_web"));
            type = getResources().getString(ResUtil.getStringId(this, "lkz_speed_web"));
        } else {
            speedImage.setBackgroundResource(ResUtil.getDrawableId(this, "lkz_speed_chat"));
            type = getResources().getString(ResUtil.getStringId(this, "lkz_speed_chat"));
        }
        
        warnText.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        // Multiplies the average by 8 for the hint. A zero result shows the failure hint, and
        // values below 200 show only the warning. For example, an average of 300 gives 2400 and m
        // = 2400/1024 + 1 = 3, so "3M" is shown. An average of 50 gives "400K".
        float sp = stats.averageSpeed * 8;
        if(sp == 0) {
            hintText.setText(ResUtil.getStringId(this, "lkz_speed_test_failed"));
            hintText.setVisibility(View.VISIBLE);
        }else if ((sp) < 200) {
            hintText.setVisibility(View.GONE);
            warnText.setVisibility(View.VISIBLE);
        } else {
            if(sp > 1024) {
                int m = (int)sp / 1024 + 1;
                hintText.setText(getResources().getString(ResUtil.getStringId(this, "lkz_speed_hint"), m + "M", type));
                hintText.setVisibility(View.VISIBLE);
            } else {
                hintText.setText(getResources().getString(ResUtil.getStringId(this, "lkz_speed_hint"), formatNumber(sp, "0") + "K", type));
                hintText.setVisibility(View.VISIBLE);
            }
        }
    }

    private String currentSpeedText()
    {
        return formatSpeed(stats.averageSpeed);
    }

    private String instantSpeedText(){
        return formatSpeed(stats.currentSpeed);
    }
    private String peakSpeedText()
    {
        return formatSpeed(stats.peakSpeed);
    }

    private String sizeText()
    {
        // Converts to KB and switches to MB at 1024 KB. For example, 3145728 bytes gives 3072 KB,
        // shown as "3.0 MBytes".
        float sizeKB = stats.totalSize / 1024;
        return ( sizeKB>=1024.0F ? formatOneDecimal(sizeKB / 1024.0F) + " MBytes" : formatOneDecimal(sizeKB) + " KB" );
    }

    private String downloadedText()
    {
        float receivedKB = stats.bytesRead / 1024;
        return ( receivedKB>=1024.0F ? formatOneDecimal(receivedKB / 1024.0F) + " MBytes" : formatOneDecimal(receivedKB) + " KBytes");
    }

    final void startTest()
    {
        // Does nothing while a test is already running, so repeated retest taps cannot start a
        // second download thread.
        if (!testing)
        {
            stats.progressPercent = 0;
            stats.bytesRead = 0L;
            stats.averageSpeed = 0.0F;
            stats.peakSpeed = 0.0F;
            stats.currentSpeed = 0.0F;
            // Placeholder size so the views have a value until real figures arrive. With the KB
            // conversion it shows as "1.0 KB".
            stats.totalSize = 1024;
            stats.latencyText = "-2 ms";
            // Redraws the zeroed values before the Wi-Fi check so the result layout never shows
            // the previous run's numbers.
            refreshViews();
            WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
            // The test needs Wi-Fi to be enabled with an SSID and a non-zero IP address. Otherwise
            // the result layout is shown with a dialog offering to turn Wi-Fi on.
            if (!wifiManager.isWifiEnabled() || mWifiInfo == null || mWifiInfo.getSSID() == null  || mWifiInfo.getIpAddress() == 0)
            {
                setTesting(false);
                showWifiDialog(ResUtil.getStringId(this, "lkz_wifi_speed_test"));
                return;
            } 
            
            // The start message is queued before the download thread starts, and the testing
            // layout is switched on only after the thread is running.
            handler.sendEmptyMessage(MSG_DOWNLOAD_START);

            downloadRunnable = new DownloadTestRunnable(this);
            downloadThread = new Thread(downloadRunnable);
            pingRunnable = new ProgressUpdateRunnable(this);
            pingThread = new Thread(pingRunnable);
            downloadThread.start();
            setTesting(true);
            
        }
    }
    
    final void linkTestComplete(boolean testing) {
        setTesting(testing);
    }

    /**
     * The cleanup runs only if a test is active, but setTesting(false) always runs so the result
     * layout is shown.
     */
    private void stopTest() {
        Log.i(TAG, "stopTest");
        if(testing){
            stopDownload();
            spareThread = null;
            pingThread = null;
            downloadThread = null;
            startTime = 0L;
            
            handler.removeMessages(MSG_UPDATE);
        }
        setTesting(false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(this, "lkz_net_speed_test"));

        wifiManager = (WifiManager) NetSpeedTestActivity.this.getApplicationContext().getSystemService(WIFI_SERVICE);
        
        speedTestingLayout = findViewById(ResUtil.getViewId(this, "speed_testing_layout"));
        speedInfoLayout = findViewById(ResUtil.getViewId(this, "speed_info_layout"));
        warnText = (TextView)findViewById(ResUtil.getViewId(this, "textView_warn"));
        hintText = (TextView)findViewById(ResUtil.getViewId(this, "textView_hint"));
        
        hasDownText = (TextView)findViewById(ResUtil.getViewId(this, "has_down"));
        allSizeText = (TextView)findViewById(ResUtil.getViewId(this, "all_size"));
        netSpeedText = (TextView)findViewById(ResUtil.getViewId(this, "net_speed"));
        netSpeedUnitText = (TextView)findViewById(ResUtil.getViewId(this, "net_speed_unit"));
        aveSpeedText = (TextView)findViewById(ResUtil.getViewId(this, "ave_speed"));
        maxSpeedText = (TextView)findViewById(ResUtil.getViewId(this, "max_speed"));
        unitText = (TextView)findViewById(ResUtil.getViewId(this, "textView_unit"));
        pingTimeText = (TextView)findViewById(ResUtil.getViewId(this, "ping_time"));
        
        retestButton = (RoundProgressBar)findViewById(ResUtil.getViewId(this, "button_retest"));
        retestButton.setProgress(100);
        retestButton.setText(NetSpeedTestActivity.this.getString(ResUtil.getStringId(NetSpeedTestActivity.this, "lkz_speed_test_retest")));
        
        loiterButton = (Button)findViewById(ResUtil.getViewId(this, "button_loiter"));
        
        // stats must exist before startTest below, which writes to it and calls refreshViews.
        // refreshViews also needs every view looked up above.
        stats = new DownloadProgress();
        ready = false;
        retestButton.setOnClickListener(new RestartClickListener(this));
        
        RelativeLayout animationLayout = (RelativeLayout) this.findViewById(ResUtil.getViewId(this, "animation_layout_1"));
        RelativeLayout.LayoutParams recParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The gauge background is created in code and fills the animation layout. refreshViews
        // sets its angle together with the pointer's rotation.
        circleBackground = new CircleBackgroundView(this);
        animationLayout.addView(circleBackground, recParams);        
        
        
        pointerImage = (ImageView) findViewById(ResUtil.getViewId(this, "imageView_pointer"));
        speedImage = (ImageView) findViewById(ResUtil.getViewId(this, "imageView_speed"));
        
        stopButton = (RoundProgressBar) findViewById(ResUtil.getViewId(this, "ns_current_progress"));
        stopButton.setText(NetSpeedTestActivity.this.getString(ResUtil.getStringId(NetSpeedTestActivity.this,
            "lkz_location_dialog_cancel_button")));
        stopButton.setOnClickListener(new CloseClickListener(this));
        
        findViewById(ResUtil.getViewId(this, "speed_back")).setOnClickListener(new BackClickListener(this));

        startTest();
        
        StartupHelper.init(this);
        StartupHelper.prepare();
        StartupHelper.start();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        
        stopTest();

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }
}
