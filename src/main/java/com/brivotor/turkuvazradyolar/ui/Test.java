/*
 * Activity that fills a spinner with the stations whose haberlergoster flag is true and preselects
 * sDatabase.selectedStation. The list comes from RadioApplication.sDatabase; when that is empty,
 * it falls back to an ActiveAndroid query over Station, and then to the database list again.
 */
package com.brivotor.turkuvazradyolar.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.activeandroid.query.Select;
import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.RadioApplication;
import com.brivotor.turkuvazradyolar.model.Station;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Test extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_news);

        Spinner spinnerRadioList = findViewById(R.id.spinnerRadioList);
        // The first source is copied into a LinkedList, so removing entries below does not touch
        // the list the database returned.
        List<Station> stations = new LinkedList<>(RadioApplication.sDatabase.getStations());
        if (stations.size() == 0)
            stations = new Select().from(Station.class).execute();

        if (stations.size() == 0)
            stations = RadioApplication.sDatabase.getStations();

        // Keep only the stations that show news
        try {
            Iterator<Station> iterator = stations.iterator();
            while (iterator.hasNext()) {
                // Stations whose haberlergoster is false are removed. An exception is printed, and
                // the list is used as filtered up to that point.
                if (!iterator.next().haberlergoster)
                    iterator.remove();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        spinnerRadioList.setAdapter(new SpinnerAdapter(stations));

        // The lambda needs an effectively final variable because stations may be reassigned above.
        List<Station> finalStations = stations;
        spinnerRadioList.post(() -> {
            // The post runs after the adapter is attached. indexOf compares with Station.equals
            // and yields -1 when the selected station was filtered out or is null.
            spinnerRadioList.setSelection(finalStations.indexOf(RadioApplication.sDatabase.selectedStation), false);
        });

        // The listener is attached only when the list has a non-null first item. A selection does
        // nothing, and clearing the selection only logs the item count.
        if (stations != null && stations.size() > 0 && stations.get(0) != null) {
            spinnerRadioList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    Log.i("TAG", "onNothingSelected: " + adapterView.getCount());
                }
            });
        }
    }
}
