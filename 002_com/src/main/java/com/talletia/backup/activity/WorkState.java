/*
 * Run state: clicks need IDLE, and worker loops continue only while WORKING.
 */
package com.talletia.backup.activity;

enum WorkState {
	STATE_IDLE, STATE_WORKING, STATE_OVER
}
