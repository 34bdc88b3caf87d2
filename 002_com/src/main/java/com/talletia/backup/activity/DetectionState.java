package com.talletia.backup.activity;

/**
 * Shared by item rows and title rows. Each setState switches on it to decide what to show.
 */
public enum DetectionState {
    STATE_INIT,//init state
    STATE_WAITING,//repaire started
    STATE_FAILED,//repaire failed
    STATE_SUCCESS;//repaire succeeded
}
