package com.talletia.backup.callback;

/*
 * callback interface for finish, cancel check and update notifications
 * 
 * */
public interface CallBackInterface {
     public void over();
     /**
      * Polled during work; true means the job should stop.
      */
     public boolean isCancel();
     public void update();
}
