/*
 * Loads stations from the discoverer service off the main thread, merges each with the database
 * and lists them in a ListView. A discovered station the database already has is replaced by the
 * saved instance, and a new one is first added to the database, so a tap always selects the
 * database's object. Empty results and errors are reported as DiscoverErrorEvent on the bus; the
 * subscription lives as long as the view.
 */
package com.brivotor.turkuvazradyolar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.RadioApplication;
import com.brivotor.turkuvazradyolar.event.DiscoverErrorEvent;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;
import com.brivotor.turkuvazradyolar.model.Station;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The default build's home: the discovered stations with name and logo; a tap plays one.
 */
public class FragmentRadioListStations extends Fragment {

    /**
     * The list belongs to the fragment, which can outlive its view, so it is cleared on each view
     * creation.
     */
    private final List<Station> stations = new ArrayList<>();
    private SpinnerAdapter adapter;
    private Disposable mSearchSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio_list_stations, container, false);
        ListView listView = view.findViewById(R.id.listViewStations);
        // Without clearing, coming back to the tab would append a second copy of every station.
        stations.clear();
        adapter = new SpinnerAdapter(stations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, item, position, id) -> {
            // The position indexes the backing list directly, which holds because the adapter
            // shows that same list.
            RadioApplication.sDatabase.selectedStation = stations.get(position);
            RadioApplication.sBus.post(PlaybackEvent.PLAY);
        });
        discoverStations();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a late result from filling an adapter whose view is gone.
        if (mSearchSubscription != null) mSearchSubscription.dispose();
        super.onDestroyView();
    }

    private void discoverStations() {
        // Discovery runs on the io scheduler and results come back on the main thread, where the
        // list and adapter may be touched.
        mSearchSubscription = RadioApplication.sDiscovererService.stations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(discovered -> {
                    for (Station station : discovered) {
                        Station saved = RadioApplication.sDatabase.findMatchingStation(station);
                        // Only stations without a saved match are stored, with false as second
                        // argument; a match is used as it is.
                        if (saved == null) RadioApplication.sDatabase.addStation(station, false);
                        stations.add(saved != null ? saved : station);
                    }
                    adapter.notifyDataSetChanged();
                    // Checked once after the loop, so the error is posted only when discovery
                    // returned nothing at all.
                    if (stations.isEmpty()) {
                        RadioApplication.sBus.post(new DiscoverErrorEvent(getString(R.string.no_stations_discovered)));
                    }
                }, e -> RadioApplication.sBus.post(new DiscoverErrorEvent(getString(R.string.error_discovering_stations) + " (" + e.getMessage() + ")")));
    }
}
