/*
 * Runs once bucket images have loaded: builds the image screen's views, then tells the loader that
 * loading has finished.
 */
package com.talletia.backup.clouddisk.view;

class BucketLoadFinishRunnable implements Runnable {
	
	final BucketLoadRunnable task;

  BucketLoadFinishRunnable(BucketLoadRunnable task)
  {
	  this.task = task;  
  }

  public void run()
  {
	  this.task.activity.initView();

    this.task.activity.loader.loadFinished();
  }
}
