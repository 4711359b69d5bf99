/*
 * Binds a list of podcast categories into RecyclerView rows with title, image and an optional
 * favourite box. Taps are forwarded by position to a listener the owner sets, and favourite
 * changes are written at once to preferences under a key built from the category id. Whether boxes
 * appear is one flag for the whole adapter, read at bind time.
 */
package com.brivotor.turkuvazradyolar.ui.Podcast.Adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.model.Podcast.Response;
import com.brivotor.turkuvazradyolar.ui.Preferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Podcast categories with title and image. Favable rows (the sub-categories) carry a favourite
 * box whose state is remembered for each category.
 */
public class PodcastCategoryAdapter extends RecyclerView.Adapter<PodcastCategoryAdapter.ViewHolder> {

    /**
     * The caller's list is kept and read at every bind, so changes to it show after the adapter is
     * notified.
     */
    private final ArrayList<Response> list;
    private final Activity activity;
    /**
     * Must be set before any row is tapped; the click handler calls it without a check.
     */
    private onSelectListener onSelectListener;
    /**
     * False by default, which hides the box on every row.
     */
    private boolean favable;

    public PodcastCategoryAdapter(ArrayList<Response> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    public void setOnSelectListener(onSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Affects only rows bound afterwards; rows already on screen keep their box until rebound.
     */
    public void setFavable(boolean favable) {
        this.favable = favable;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_podcast_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Response category = list.get(position);
        holder.title.setText(category.getTitle());
        // Picasso is asked only when an image URL exists.
        if (!TextUtils.isEmpty(category.getPrimaryImage())) Picasso.get().load(category.getPrimaryImage()).into(holder.image);
        // For id 42 the key is "favori_42"; the same id shares one state in every list that shows
        // it.
        String favKey = "favori_" + category.getId();
        // Cleared before setChecked, so restoring this row's state in a recycled holder does not
        // fire the old listener and save the value under the previous row's key.
        holder.favori.setOnCheckedChangeListener(null);
        holder.favori.setVisibility(favable ? View.VISIBLE : View.GONE);
        holder.favori.setChecked(Preferences.getBoolean(activity, favKey, false));
        holder.favori.setOnCheckedChangeListener((button, checked) -> Preferences.save(activity, favKey, checked));
        // The position is captured at bind time and passed to the listener as it is.
        holder.itemView.setOnClickListener(view -> onSelectListener.onClick(position));
    }

    public interface onSelectListener {
        void onClick(int position);
    }

    /**
     * The views are looked up once per holder and reused on every rebind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView image;
        final CheckBox favori;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_podcastCategoryTitle);
            image = view.findViewById(R.id.img_podcastCategoryImage);
            favori = view.findViewById(R.id.checkBoxFavori);
        }
    }
}
