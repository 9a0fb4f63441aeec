/*
 * A process-wide second counter whose single instance adds one to a count each second on a
 * java.util.Timer thread. When the count reaches maxCount, it stops itself and calls onTimeout on
 * each registered listener. The count survives pause and startOrResume; only reset zeroes it and
 * sets a new limit.
 */
package com.tencent.liteav.demo.superplayer.util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 *计时器工具类
 */
public class CountDownUtil {
    private static final CountDownUtil INSTANCE = new CountDownUtil();
    private static final long period = 1000;

    public static CountDownUtil getInstance(){
        return INSTANCE;
    }

    private Timer timer;
    private long maxCount = Integer.MAX_VALUE;
    private final ArrayList<OnTickListener> listeners = new ArrayList<>();
    private final AtomicLong count = new AtomicLong(0);

    private CountDownUtil() {
    }

    public static void addListener(OnTickListener onTickListener) {
        INSTANCE.listeners.add(onTickListener);
    }

    public static void removeListener(OnTickListener onTickListener){
        INSTANCE.listeners.remove(onTickListener);
    }

    public void startOrResume(){
        // Cancelling any running timer first keeps one task ticking; the new task continues from
        // the current count.
        pause();
        setupTask();
    }

    private void setupTask(){
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                count.addAndGet(1);
                // The first run fires at once, so reset(3, true) reaches 3 on the run at about 2
                // s.
                if (count.get() >= maxCount) {
                    // Cancelling the Timer from inside its own task lets this run finish but stops
                    // any later runs.
                    pause();
                    for (OnTickListener listener : listeners) {
                        listener.onTimeout(CountDownUtil.this);
                    }
                }
            }
        };

        timer.schedule(task, 0, period);
    }

    public void pause(){
        if (timer!= null) {
            timer.cancel();
            timer = null;
        }
    }

    public void reset(long maxCount, Boolean autoStart) {
        this.maxCount = maxCount;
        pause();
        count.set(0);
        if (autoStart) {
            startOrResume();
        }
    }

    public Long getCount(){
        return count.get();
    }

    public interface OnTickListener{
        void onTimeout(CountDownUtil countDownUtil);
    }
}
