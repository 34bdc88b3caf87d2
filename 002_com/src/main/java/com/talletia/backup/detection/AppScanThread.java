/*
 * Runs the manager's installed-app scan on a separate thread; start4 starts one per call.
 */
package com.talletia.backup.detection;

class AppScanThread extends Thread
{

    final DetectionManager manager;

    AppScanThread(DetectionManager detectionmanager)
    {
        super();
        manager = detectionmanager;
    }

    public void run()
    {
        manager.scanApps();
    }
}
