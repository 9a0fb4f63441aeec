/*
 * A RecyclerView adapter for the player's video list that keeps two parallel lists: the video
 * models and one playing flag per row. Rows are appended one by one and emptied together, setIndex
 * marks one row as playing, and binding reads both lists at the same position. Binding draws the
 * cover, title, lock and free badges and a pause or resume icon. It also sends taps on the title
 * or cover to a single listener.
 */
package com.tencent.liteav.demo.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.liteav.demo.player.R;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.ui.view.RoundImageView;

import java.util.ArrayList;

/**
 * Function: 内置播放器播放列表Adapter
 */
public class PlayerListAdapter extends RecyclerView.Adapter<PlayerListAdapter.ViewHolder> {

    /**
     * White marks the title of the playing row, and the grey-blue marks every other row.
     */
    private static final int activeColor   = Color.parseColor("#FFFFFFFF");
    private static final int inactiveColor = Color.parseColor("#FF495568");

    private Context                    mContext;
    private OnItemClickListener        mOnItemClickListener;
    /**
     * Adapter position i is index i in this list, in the order models were added.
     */
    private ArrayList<SuperPlayerModel> mVideoModelList;
    /**
     * Runs parallel to mVideoModelList: entry i is true when item i is the one playing. Both lists
     * must keep the same length, because binding reads playingMarks at the same position.
     */
    private ArrayList<Boolean>         playingMarks;

    public PlayerListAdapter(Context context) {
        super();
        mContext = context;
        mVideoModelList = new ArrayList<>();
        playingMarks = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the layout params on the item root are not applied; the RecyclerView
        // gives it default ones.
        View itemView = View.inflate(parent.getContext(), R.layout.superplayer_item_vod, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SuperPlayerModel model = mVideoModelList.get(position);
        // A null or empty cover URL falls back to the bundled default cover image.
        if (TextUtils.isEmpty(model.cover)) {
            Glide.with(mContext).load(R.mipmap.default_cover_light).into(holder.thumb);
        } else {
            Glide.with(mContext).load(model.cover).into(holder.thumb);
        }

        if (model.title != null) {
            holder.title.setText(model.title);
        }

        // Both branches set colour, typeface and background, because recycled holders still carry
        // the style of whatever row they showed before.
        if (playingMarks.get(position)) {
            // 当前播放
            holder.title.setTextColor(activeColor);
            holder.title.setTypeface(Typeface.DEFAULT_BOLD);
            holder.itemView.setBackgroundResource(R.drawable.item_vod_select);
        } else {
            // 不在播放
            holder.title.setTextColor(inactiveColor);
            holder.title.setTypeface(Typeface.DEFAULT);
            holder.itemView.setBackgroundResource(R.drawable.item_vod);
        }

        // A locked item shows the lock overlay and hides the play status icon; the free badge is
        // shown on its own, whatever the lock state.
        holder.thumb.setLock(model.isLock);
        holder.lock.setVisibility(model.isLock ? View.VISIBLE : View.GONE);
        holder.free.setVisibility(model.isFree ? View.VISIBLE : View.GONE);
        holder.status.setVisibility(model.isLock ? View.GONE : View.VISIBLE);
        // The playing row shows the pause icon, and every other row shows the resume icon.
        holder.status.setImageResource(playingMarks.get(position) ? R.mipmap.icon_pause : R.mipmap.icon_resume);
        // Taps on the title and on the cover both report the model and position captured at bind
        // time; with no listener set, taps do nothing.
        holder.title.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(model, position);
            }
        });
        holder.thumb.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(model, position);
            }
        });
    }

    /**
     * Clears every mark, then sets one, so afterwards at most one row is marked. With three rows,
     * setIndex(1) gives [false, true, false]. An index outside 0 to size minus 1 throws
     * IndexOutOfBoundsException after the marks are already cleared.
     */
    public void setIndex(int index) {
        for (int i = 0; i < playingMarks.size(); i++) {
            playingMarks.set(i, false);
        }

        playingMarks.set(index, true);
        // Every row is rebound, because both the old and the new playing row change their look.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mVideoModelList.size();
    }

    public void addSuperPlayerModel(SuperPlayerModel model) {
        notifyItemInserted(mVideoModelList.size());
        mVideoModelList.add(model);
        // A false flag is added with each model, which keeps playingMarks as long as
        // mVideoModelList.
        playingMarks.add(false);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void clear() {
        // Both lists are emptied together, so their lengths stay equal.
        mVideoModelList.clear();
        playingMarks.clear();
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once, so binding does not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RoundImageView thumb;
        private ImageView      status;
        private ImageView      lock;
        private TextView       title;
        private TextView       free;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.superplayer_iv);
            title = itemView.findViewById(R.id.superplayer_tv);
            free = itemView.findViewById(R.id.superplayer_free);
            lock = itemView.findViewById(R.id.superplayer_lock);
            status = itemView.findViewById(R.id.superplayer_pause_or_resume);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SuperPlayerModel model, int position);
    }
}
