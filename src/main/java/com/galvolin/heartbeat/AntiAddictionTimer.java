/*
 * Wraps one java.util.Timer that calls a TickListener repeatedly on the timer's background thread.
 * schedule sets the delay and period, and cancel stops the timer for good.
 */
package com.galvolin.heartbeat;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @name AntiAddictionTimer
 */
public class AntiAddictionTimer {
    private final Timer timer = new Timer();
    private TimerTask task;
    private TickListener callback;

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
    }

    public void schedule(long delay, long interval) {
        task = new TimerTask() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onTick();
                }
            }
        };
        // Fixed-delay scheduling: each period counts from the actual start of the previous run, so
        // a late run shifts the later ones.
        timer.schedule(task, delay, interval);
    }

    public void setCallback(TickListener listener) {
        this.callback = listener;
    }

    public interface TickListener {
        void onTick();
    }
}
