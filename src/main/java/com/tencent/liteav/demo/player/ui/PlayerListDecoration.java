/*
 * A RecyclerView decoration that leaves a fixed gap under each item in the player list. The gap is
 * read from the superplayer_vod_list_decoration_margin dimension and converted to pixels, with the
 * fraction dropped by the int cast. Top, left and right offsets are always zero, and it draws
 * nothing of its own.
 */
package com.tencent.liteav.demo.player.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.liteav.demo.player.R;

public class PlayerListDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(0, 0, 0, (int) parent.getContext().getResources().getDimension(R.dimen.superplayer_vod_list_decoration_margin));
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }
}
