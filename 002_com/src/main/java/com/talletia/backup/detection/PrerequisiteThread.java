/*
 * Runs the manager's token and lock checks on a separate thread; start4 starts one per call.
 */
package com.talletia.backup.detection;

class PrerequisiteThread extends Thread
{

    final DetectionManager manager;

    PrerequisiteThread(DetectionManager detectionmanager)
    {
        super();
        manager = detectionmanager;
    }

    public void run()
    {
        manager.checkPrerequisites();
    }
}
