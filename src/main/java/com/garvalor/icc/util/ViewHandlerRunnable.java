package com.garvalor.icc.util;

/**
 * Common base type for view callbacks; run does nothing unless overridden.
 */
public class ViewHandlerRunnable implements Runnable {

    @Override
    public void run() {
        // sub class process the real handling
    }

}
