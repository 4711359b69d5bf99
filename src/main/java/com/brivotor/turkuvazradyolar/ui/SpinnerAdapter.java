/*
 * Spinner adapter over a list of Station objects. Each row is inflated from item_spinner and shows
 * the station's name and its Picasso-loaded image. getItem returns the station's name rather than
 * the Station, and item ids are list positions.
 */
package com.brivotor.turkuvazradyolar.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.model.Station;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

    private List<Station> list;

    public SpinnerAdapter(List<Station> list) {
        // Stores the caller's list reference, so the adapter reads whatever that list holds at
        // each call.
        this.list = list;
    }

    @Override
    public int getCount() {
        Log.i("TAG", "getCount: " + list.size());
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position).name;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Ids are positions, so an id stays with the same station only while the list order is
     * unchanged.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.item_spinner, parent, false);

        TextView textViewSpinnerTitle = rootView.findViewById(R.id.textViewSpinnerTitle);
        // The name is set only when the list, the item and its name are all non-null; otherwise
        // the row keeps the layout's default text.
        if (list != null && list.get(position) != null && list.get(position).name != null)
            textViewSpinnerTitle.setText(list.get(position).name);

        // Any exception while loading the logo is printed, and the row is still returned, without
        // an image.
        try {
            ImageView imageViewSpinnerLogo = rootView.findViewById(R.id.imageViewSpinnerLogo);
            Picasso.get().load(list.get(position).imageURL).into(imageViewSpinnerLogo);
            Log.i("TAG", "getView: " +position);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }
}
