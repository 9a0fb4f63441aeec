/*
 * A restartable tick counter with one java.util.Timer for the object's lifetime. start or resume
 * schedules a new TimerTask that, every period ms starting at once, adds one to an atomic count
 * and passes it to the listener on the timer's thread. pause and reset cancel that task, reset
 * also zeroes the count and reports 0, and cancel ends the Timer.
 */
package com.tencent.liteav.demo.superplayer.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class TimerUtil {
    private final long period;
    private Timer timer = new Timer();
    private TimerTask task;
    private OnTickListener listener;

    private AtomicInteger count = new AtomicInteger(0);

    private TimerUtil(long period, OnTickListener listener) {
        this.period = period;
        this.listener = listener;
    }

    public int getCount() {
        return count.get();
    }

    public void start() {
        // Cancelling the previous task stops a repeated start from running two tasks; the count is
        // not cleared here.
        if (task != null) {
            task.cancel();
            timer.purge();
        }
        if (listener != null) {
            listener.onStart();
        }

        task = new TimerTask() {
            @Override
            public void run() {
                count.addAndGet(1);
                if (listener != null) {
                    listener.onTick(count.get(), period);
                }
            }
        };
        timer.schedule(task, 0, period);
    }

    public void pause() {
        if (task != null) {
            task.cancel();
            timer.purge();
        }
    }

    public void resume() {
        // Unlike start, it neither cancels an existing task nor calls onStart.
        task = new TimerTask() {
            @Override
            public void run() {
                count.addAndGet(1);
                if (listener != null) {
                    listener.onTick(count.get(), period);
                }
            }
        };
        timer.schedule(task, 0, period);
    }

    public void cancel() {
        // After this the Timer takes no new tasks, so later start or resume calls throw
        // IllegalStateException.
        timer.cancel();
    }

    public void reset() {
        if (task != null) {
            task.cancel();
        }
        timer.purge();
        count.set(0);
        if (listener != null) {
            // This runs on the caller's thread, not the timer thread, so the listener can show the
            // zero state at once.
            listener.onTick(0, period);
        }
    }

    public interface OnTickListener {
        void onStart();

        void onTick(int count, long period);
    }

    public static class Builder {
        private long period = 16;
        private OnTickListener listener = null;

        /**
         * The period must be positive, since Timer.schedule rejects zero or negative periods with
         * IllegalArgumentException.
         */
        public Builder setPeriod(long period) {
            this.period = period;
            return this;
        }

        public Builder setOnTick(OnTickListener listener) {
            this.listener = listener;
            return this;
        }

        public TimerUtil build() {
            return new TimerUtil(period, listener);
        }
    }
}
