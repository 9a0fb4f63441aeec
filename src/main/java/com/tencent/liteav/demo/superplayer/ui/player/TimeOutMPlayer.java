/*
 * Overlay shown when playback has timed out, offering a back button and a resume button that
 * report to the inherited controller callback. Both buttons get their listeners at construction.
 * The view's own click listener is switched on and off with the timeout state and with show and
 * hide. Apart from the layout it inflates, it matches TimeOutPlayer.
 */
package com.tencent.liteav.demo.superplayer.ui.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.tencent.liteav.demo.superplayer.R;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;

public class TimeOutMPlayer extends AbsPlayer implements View.OnClickListener {
    private ImageView backHome;
    private LinearLayoutCompat resumePlay;

    public TimeOutMPlayer(Context context) {
        this(context,null);
    }

    public TimeOutMPlayer(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TimeOutMPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.superplayer_vod_player_timeout_m, this);
        backHome = findViewById(R.id.timeout_back);
        backHome.setOnClickListener(this);
        resumePlay = findViewById(R.id.timeout_resume);
        resumePlay.setOnClickListener(this);
        // The showControl attribute defaults to true; when false, both buttons are hidden with
        // GONE. The TypedArray is recycled after the read. A view built from code passes null
        // attrs and keeps both buttons.
        if (attrs != null) {
            final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TimeOutPlayer);
            boolean isShow = attributes.getBoolean(R.styleable.TimeOutPlayer_showControl,true);
            if (!isShow){
                backHome.setVisibility(GONE);
                resumePlay.setVisibility(GONE);
            }
            attributes.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.timeout_back) {
            if (mControllerCallback != null) {
                // Back always passes FULLSCREEN as the mode, whatever mode the player is in.
                mControllerCallback.onBackPressed(SuperPlayerDef.PlayerMode.FULLSCREEN);
            }
        } else if (id == R.id.timeout_resume) {
            if (mControllerCallback != null) {
                // Resume does not restart playback here; it asks the controller to verify with
                // reason TIMEOUT.
                mControllerCallback.verify(SuperPlayerDef.VerifyReason.TIMEOUT);
            }
        }
    }

    @Override
    public void lockSlide(boolean isLock) {

    }

    @Override
    public void onTimeout(boolean isTimeout){
        super.onTimeout(isTimeout);
        // While timed out the whole view listens for clicks; when the timeout ends, the view-level
        // listener is removed.
        this.setOnClickListener(isTimeout ? this : null);
    }

    @Override
    public void hide() {
        super.hide();
        // Hiding removes the view-level listener, and show puts it back, so it follows the
        // overlay's visibility.
        this.setOnClickListener(null);
    }

    @Override
    public void show() {
        super.show();
        this.setOnClickListener(this);
    }
}
