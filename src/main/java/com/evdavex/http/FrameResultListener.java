/*
 * One callback reporting a boolean outcome; implementers choose the reaction.
 */
package com.evdavex.http;

/**
 * Hears whether the server accepted an uploaded frame.
 */
public interface FrameResultListener {
    void onFrameResult(boolean isSuccessful);
}
