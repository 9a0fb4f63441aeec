// Stand-in for Tencent's LiteAV player SDK (com.tencent.rtmp, not served): what a TXVodPlayer reports to.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    /** A play event (TXLiveConstants.PLAY_EVT_*, negative on an error); param holds its TXLiveConstants.EVT_* values. */
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
