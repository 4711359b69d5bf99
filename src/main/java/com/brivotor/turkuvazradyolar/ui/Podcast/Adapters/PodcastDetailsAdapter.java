/*
 * Shows one podcast's episodes as a header row with the podcast name and image, followed by one
 * row per episode. The constructor inserts a null at index 0 of the caller's list and keeps that
 * same list, so adapter positions match list indices. Later pages added through notifyDataSet are
 * appended to that list, so the caller sees them too. Binding reports row taps to the select
 * listener and asks the load-more listener for another page once the last row is bound.
 */
package com.brivotor.turkuvazradyolar.ui.Podcast.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.model.Sounds.Response;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class PodcastDetailsAdapter extends RecyclerView.Adapter {
    private final byte TYPE_HEADER = 0;
    private final byte TYPE_SOUND = 1;
    private final byte TYPE_OTHER = 2;
    private OnLoadMoreListener listener;
    /**
     * Holds the item count minus one at the last load-more request; -1 means no request yet, so
     * the first bind of the last row always fires one.
     */
    private int loadMoreSize = -1;
    private ArrayList<Response> arrayList;
    private onSelectListener onSelectListener;
    private Context context;
    String detailsName;
    String detailsImageUrl;
    private LayoutInflater inflater;

    /**
     * If context is null the constructor returns before storing anything, so arrayList stays null
     * and getItemCount reports 0.
     */
    public PodcastDetailsAdapter(ArrayList<Response> arrayList, Context context, String detailsName, String detailsImageUrl) {
        if (context == null)
            return;

        this.detailsName = detailsName;
        this.detailsImageUrl = detailsImageUrl;
        // placeholder for the header row at position 0
        arrayList.add(0, null);
        this.arrayList = arrayList;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_SOUND;
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // The header layout is inflated first and replaced by the episode layout for any
        // non-header type, so one ViewHolder class serves both layouts.
        View view = inflater.inflate(R.layout.podcast_details_fist_item, parent, false);
        if (viewType == TYPE_SOUND || viewType == TYPE_OTHER) {
            view = inflater.inflate(R.layout.podcast_details_sound_item, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // model is null at position 0, the header placeholder, and is only read in the non-header
        // branch.
        Response model = arrayList.get(position);
        ViewHolder itemHolder = (ViewHolder) holder;
        int type = getItemViewType(position);

        if (type == TYPE_HEADER) {
            itemHolder.mTv_title.setText(detailsName);
            if (detailsImageUrl != null && !TextUtils.isEmpty(detailsImageUrl))
                Picasso.get().load(detailsImageUrl).into(itemHolder.mImg_detailsImage);
        } else {
            // Every branch sets both the text and the spot visibility, so a recycled row never
            // keeps the previous episode's styling.
            if (model.getTitle() != null) {
                itemHolder.mTv_soundTitle.setText(model.getTitle());
                if (model.getSpot() != null && model.getSpot().length() > 0) {
                    itemHolder.tv_podcastSoundSpot.setText(model.getSpot());
                    itemHolder.mTv_soundTitle.setTypeface(null, Typeface.BOLD);
                    itemHolder.tv_podcastSoundSpot.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.mTv_soundTitle.setTypeface(null, Typeface.NORMAL);
                    itemHolder.tv_podcastSoundSpot.setVisibility(View.GONE);
                }
            } else {
                itemHolder.mTv_soundTitle.setText(null);
                itemHolder.tv_podcastSoundSpot.setVisibility(View.GONE);
            }

            // The lambda captures the position at bind time; the header row gets no click
            // listener.
            itemHolder.ly_sound.setOnClickListener(view -> onSelectListener.onClick(position));
        }
        // Fires once per list size. With a header plus 20 episodes the count is 21: binding
        // position 20 sets loadMoreSize to 20 and calls onLoadMore. Rebinding that row does
        // nothing until a new page grows the count, and an empty page leaves it at 21, so no
        // further requests follow.
        if (position >= getItemCount() - 1 && listener != null && loadMoreSize != getItemCount() - 1) {
            loadMoreSize = getItemCount() - 1;
            listener.onLoadMore();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void notifyDataSet(ArrayList<Response> arrayList, int size) {
        // start is read before appending, so the inserted range begins just past the old last row.
        int start = getItemCount();
        this.arrayList.addAll(arrayList);
        notifyItemRangeInserted(start, size);
    }

    public void setOnSelectListener(PodcastDetailsAdapter.onSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface onSelectListener {
        void onClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTv_title;
        TextView mTv_soundTitle;
        TextView tv_podcastSoundSpot;
        ImageView mImg_detailsImage;
        LinearLayout ly_sound;

        ViewHolder(View view) {
            super(view);
            mTv_title = view.findViewById(R.id.tv_podcastDetailsTitle);
            mTv_soundTitle = view.findViewById(R.id.tv_podcastSoundTitle);
            tv_podcastSoundSpot = view.findViewById(R.id.tv_podcastSoundSpot);
            mImg_detailsImage = view.findViewById(R.id.img_podcastDetailsImage);
            ly_sound = view.findViewById(R.id.ly_sound);

        }
    }


}
