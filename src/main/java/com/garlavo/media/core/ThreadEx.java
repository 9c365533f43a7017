/*
 * Base for worker threads whose run loop polls a volatile flag. start raises the flag before the
 * thread exists, and stopAndWait clears it and joins, so the caller returns only after the loop
 * has ended. Subclasses must check isRunning in run for stopping to work.
 */
package com.garlavo.media.core;

/**
 * ThreadEx.java
 * <p/>
 * a thread whose run loop checks isRunning() and which stopAndWait() ends.
 */
public abstract class ThreadEx extends Thread {
    private volatile boolean mIsRunning = false;

    @Override
    public synchronized void start() {
        mIsRunning = true;
        super.start();
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void stopAndWait() {
        mIsRunning = false;
        // Join is skipped on the thread itself, since a thread joining itself would wait forever.
        if (Thread.currentThread() != this) {
            try {
                join();
            } catch (InterruptedException e) {
            }
        }
    }
}
