/*
 * Runs the manager's data-type scan on a separate thread; DetectionManager.start4 starts one per
 * call.
 */
package com.talletia.backup.detection;

class DataScanThread extends Thread
{
    
    final DetectionManager manager;
    
    DataScanThread(DetectionManager detectionmanager)
    {
        super();
        manager = detectionmanager;
    }
    
    public void run()
    {
        manager.scanDataTypes();
    }
}
