/*
 * An image view with the same 16 ms, 60-tick unlock timer as UnlockLayout. It declines every
 * touch, and on reaching 60 ticks it posts unlockSuccess to the UI thread and resets the count
 * instead of pausing.
 */
package com.tencent.liteav.demo.superplayer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.tencent.liteav.demo.superplayer.util.TimerUtil;

public class UnlockProgressView extends AppCompatImageView {
    private TimerUtil timerUtil;
    private OnUnlockListener unlockListener;

    public void setUnlockListener(OnUnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    public UnlockProgressView(Context context) {
        super(context);
        init(context);
    }

    public UnlockProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UnlockProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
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
                                getHandler().postDelayed(() -> unlockListener.unlockSuccess(), 0);
                            }
                            // reset runs here from inside onTick on the timer thread. It cancels
                            // the running task, sets the count to 0 and at once re-enters onTick
                            // with 0, which stays below the threshold and does nothing more.
                            timerUtil.reset();
                        }
                    }
                })
                .build();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the touch, so after ACTION_DOWN no further events of the
        // gesture come to this view and the parent handles them instead.
        return false;
    }

    public interface OnUnlockListener {
        void startUnlock();

        void unlockSuccess();

        void unlockFailed();
    }
}
