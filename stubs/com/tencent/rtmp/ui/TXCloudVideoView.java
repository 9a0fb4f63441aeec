// Stand-in for Tencent's LiteAV player SDK (com.tencent.rtmp, not served): the view a TXVodPlayer draws into. Its
// surface is handed on to the player (and so to Android's MediaPlayer) while it exists.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.rtmp.TXVodPlayer;

public class TXCloudVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private TXVodPlayer mPlayer;

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Called by TXVodPlayer.setPlayerView: the player that draws here from now on. */
    public void setPlayer(TXVodPlayer player) {
        mPlayer = player;
        if (player != null && getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            player.setSurface(getHolder().getSurface());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) mPlayer.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer != null) mPlayer.setSurface(null);
    }
}
