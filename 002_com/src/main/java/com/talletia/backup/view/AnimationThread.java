/*
 * Runs a frame loop for a CircleRotationAnimation: while its state is not idle, it requests a
 * redraw, sleeps for the owner's frameDelayMs, then advances the owner.
 */
package com.talletia.backup.view;

class AnimationThread extends Thread {
	final CircleRotationAnimation owner;
	AnimationThread(CircleRotationAnimation sv) {
		owner = sv;
	}
	
	  @Override
	  public void run() { 
          while (!owner.getState().equals(AnimationState.STATE_IDLE)) {
              try {
            	  
            	  owner.postInvalidate();
                  Thread.sleep(owner.frameDelayMs);
                  owner.advance();  
                  
              } catch (InterruptedException ex) {
                  // An interrupt is only printed and the loop goes on; only an idle state ends the
                  // thread.
                  ex.printStackTrace();
              }
          }
      }
}
