/*
 * A hold-to-unlock view that inflates its own layout and counts 16 ms ticks from a TimerUtil while
 * a finger stays down. A press starts the timer and reports startUnlock, and reaching 60 ticks
 * reports unlockSuccess. Lifting the finger earlier reports unlockFailed, and every lift resets
 * the count to zero.
 */
package com.tencent.liteav.demo.superplayer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.tencent.liteav.demo.superplayer.R;
import com.tencent.liteav.demo.superplayer.util.TimerUtil;

public class UnlockLayout extends LinearLayout {
    private TimerUtil timerUtil;
    private OnUnlockListener unlockListener;

    public void setUnlockListener(OnUnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    public UnlockLayout(Context context) {
        super(context);
        init(context);
    }

    public UnlockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UnlockLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.superplayer_unlock_layout, this);

        // Ticks run at a fixed delay starting at once, so the 60th tick comes at least 59 × 16 =
        // 944 ms after the press.
        timerUtil = new TimerUtil.Builder()
                .setPeriod(16)
                .setOnTick(new TimerUtil.OnTickListener() {
                    @Override
                    public void onStart() {
                        if (unlockListener != null) {
                            unlockListener.startUnlock();
                        }
                    }

                    @Override
                    public void onTick(int count, long period) {
                        Log.d("UnlockProgressView", "onTick: " + count);
                        if (count >= 60) {
                            if (unlockListener != null) {
                                // onTick runs on the Timer's background thread, so success is
                                // posted to the view's Handler to reach the listener on the UI
                                // thread.
                                getHandler().postDelayed(() -> unlockListener.unlockSuccess(), 0);
                            }
                            // pause stops the ticks and keeps the count at 60, so the release
                            // that follows is not reported as a failure; it then resets the count.
                            timerUtil.pause();
                        }
                    }
                })
                .build();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            timerUtil.start();
        } else if (event.getAction() == MotionEvent.ACTION_UP){
            // A count of exactly 60 is a success, matching the >= 60 test in onTick.
            if (timerUtil.getCount() < 60) {
                if (unlockListener != null) {
                    unlockListener.unlockFailed();
                }
            }
            timerUtil.reset();
        }
        // Returning true claims the gesture; without it the ACTION_UP that ends the hold would not
        // be delivered here.
        return true;
    }

    public interface OnUnlockListener {
        void startUnlock();

        void unlockSuccess();

        void unlockFailed();
    }
}
