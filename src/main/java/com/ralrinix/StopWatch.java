/*
 * Measures wall-clock milliseconds between start and stop. While it runs, the elapsed time counts
 * up to the current moment.
 */
package com.ralrinix;

public class StopWatch {
    private long startTime = 0;
    private long stopTime = 0;
    public boolean running = false;


    public long getElapsedTime() {
        // Before the first start, both times are 0 and this returns 0.
        return this.running
                ? System.currentTimeMillis() - startTime
                : stopTime - startTime;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        running = true;
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
        running = false;
    }

}
