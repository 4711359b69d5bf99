/*
 * Shows news for radio stations. onCreateView builds a station list from the app database, falling
 * back to an ActiveAndroid query, keeps only stations whose haberlergoster flag is set, and binds
 * the list to a spinner. Choosing a station calls startNewsService, which fetches news through
 * Retrofit and puts the returned list into the ListView through NewsAdapter. Tapping a news row
 * opens ActivityNewsDetail with that item's fields and the name of the station selected in the
 * spinner. stationList and newsList are shared by the listeners and the async callback, so spinner
 * positions must match stationList indexes and row positions must match newsList indexes.
 */
package com.brivotor.turkuvazradyolar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.RadioApplication;
import com.brivotor.turkuvazradyolar.discover.RetroClient;
import com.brivotor.turkuvazradyolar.metadata.UtilHelper;
import com.brivotor.turkuvazradyolar.model.NewsResponse;
import com.brivotor.turkuvazradyolar.model.Station;
import com.renterix.sdk.RenterixAnalitik;
import com.renterix.sdk.RenterixParameter;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentNews extends Fragment {

    private Activity activity;

    private Spinner spinnerRadioList;
    private ListView listViewNews;
    private ProgressBar progressBar2;

    /**
     * Backs the spinner, so a spinner position is an index into this list for both the selection
     * and the click listeners.
     */
    private List<Station> stationList;
    /**
     * Null until the first successful response, then replaced by each later one; the row click
     * listener indexes it by row position.
     */
    private List<NewsResponse.News> newsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news, container, false);

        activity = getActivity();
        Fabric.with(activity, new Crashlytics());

        // Copied into a LinkedList so the filter below can remove entries through the iterator.
        stationList = new LinkedList<>(RadioApplication.sDatabase.getStations());

        if (stationList.size() == 0) {
            // When the database yields nothing, every Station row stored through ActiveAndroid is
            // loaded instead.
            stationList = new Select().from(Station.class).execute();
        }

        if (stationList.size() == 0) {
            stationList = RadioApplication.sDatabase.getStations();
        }

        // Keep only stations that show news
        try {
            // Any exception thrown while filtering is printed and the stations removed up to that
            // point stay removed.
            Iterator<Station> iterator = stationList.iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().haberlergoster)
                    iterator.remove();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        spinnerRadioList = view.findViewById(R.id.spinnerRadioList);
        listViewNews = view.findViewById(R.id.listViewNews);
        progressBar2 = view.findViewById(R.id.progressBar2);

        // For the Vav build the filtered list is thrown away and replaced by the single station
        // found by searching "vav". The list ends up empty if the search finds nothing.
        if (UtilHelper.isVavRadyo(activity)) {
            stationList = new ArrayList<>();

            Station station = RadioApplication.sDatabase.findMatchingStationSearch("vav");
            if (station != null) {
                stationList.add(station);
            }

        }

        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(stationList);
        spinnerRadioList.setAdapter(spinnerAdapter);

        // Posted so the selection runs after the spinner has its adapter. indexOf gives -1 when
        // the currently selected station is not in stationList, and false turns off animation.
        spinnerRadioList.post(new Runnable() {
            @Override
            public void run() {
                spinnerRadioList.setSelection(stationList.indexOf(RadioApplication.sDatabase.selectedStation), false);
            }
        });

        spinnerRadioList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A null radioId or name is passed as an empty string, so the request and the
                // analytics event never get null.
                if (stationList != null && stationList.get(i) != null && stationList.size() > 0)
                    startNewsService(stationList.get(i).radioId != null ? stationList.get(i).radioId : "",
                            stationList.get(i).name != null ? stationList.get(i).name : "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The id extra falls back to the literal string "null", and so does selectedRadio when the
        // station has no name. The station is read from the spinner's current position.
        listViewNews.setOnItemClickListener((adapterView, view1, i, l) -> {

            Intent intent = new Intent(getActivity(), ActivityNewsDetail.class);
            intent.putExtra("imageUrl", newsList.get(i).getPath());
            intent.putExtra("description", newsList.get(i).getDescription());
            intent.putExtra("title", newsList.get(i).getTitle());
            intent.putExtra("id", newsList.get(i).getId() != null ? newsList.get(i).getId() : "null");

            Station station = stationList.get(spinnerRadioList.getSelectedItemPosition());
            intent.putExtra("selectedRadio", station.name != null ? station.name : "null");

            getActivity().startActivity(intent);

        });

        if (UtilHelper.isVavRadyo(activity)) {
            spinnerRadioList.setEnabled(false);
        }

        return view;
    }

    /**
     * The list stays hidden and the progress bar stays visible until a successful response
     * arrives. onFailure hides the progress bar and shows an error toast.
     */
    private void startNewsService(String radioId, String name) {
        // Shows the progress bar and hides the list until a result arrives.
        progressBar2.setVisibility(View.VISIBLE);
        listViewNews.setVisibility(View.GONE);

        // The request uses the station's radioId and the fixed string "25". enqueue returns at
        // once, and the outcome arrives later in onResponse or onFailure.
        Call<NewsResponse> call = RetroClient.getApiService().getNews(radioId, "25");
        call.enqueue(new Callback<NewsResponse>() {
            @Override
            public void onResponse(Call<NewsResponse> call, Response<NewsResponse> response) {

                if (response.isSuccessful()) {
                    // A successful response replaces newsList even when the body's list is null.
                    newsList = response.body().getList();
                    if (newsList != null) {

                        listViewNews.setAdapter(new NewsAdapter(activity, R.id.listViewNews, newsList));
                        progressBar2.setVisibility(View.GONE);
                        listViewNews.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            // With no list the progress bar stays visible. The toast is wrapped so
                            // that a failure to show it does not stop the analytics event below.
                            Toast.makeText(activity, "Hiç haber yok", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // The event is sent on every successful response, even when the body has no
                    // list. An empty name is reported as RenterixParameter.hata.
                    new RenterixAnalitik(activity).addStringParam(RenterixParameter.RadyoAdi, name != null && !name.equals("") ? name : RenterixParameter.hata)
                            .sendEvent(RenterixParameter.Category_News_Views);

                }

            }

            @Override
            public void onFailure(Call<NewsResponse> call, Throwable t) {
                progressBar2.setVisibility(View.GONE);
                // Unlike the empty-list case, a failure hides the progress bar, but the list stays
                // hidden.
                Toast.makeText(activity, "Hata oluştu", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Keeps its own reference to the list it was built with. getView inflates item_news itself and
     * never calls super.getView, so the resource id given to the constructor is not used to build
     * rows.
     */
    public class NewsAdapter extends ArrayAdapter<NewsResponse.News> {

        private Context context;
        private List<NewsResponse.News> list;

        public NewsAdapter(Context context, int viewResourceId, List<NewsResponse.News> objects) {
            super(context, viewResourceId, objects);
            list = objects;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused, so every field in it is overwritten below, including the
            // picture.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.item_news, parent, false);
            }

            ImageView newsImageView = view.findViewById(R.id.imageViewNews);

            try {
                // Picasso is called only when path2 is non-null and non-empty; otherwise a recycled
                // row's pending load and picture are cleared. Any loading exception is printed and
                // the row still renders.
                if (list.get(position).getPath2() != null && !list.get(position).getPath2().isEmpty() && !list.get(position).getPath2().equalsIgnoreCase("")) {
                    Picasso.get().load(list.get(position).getPath2()).into(newsImageView);
                } else {
                    Picasso.get().cancelRequest(newsImageView);
                    newsImageView.setImageDrawable(null);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((TextView) view.findViewById(R.id.textViewNewsTitle)).setText(list.get(position).getTitle());

            // Each image fills the screen width at half that height; on a 1080 px wide screen the
            // image is 1080 by 540.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = width / 2;
            // The summary then strips img tags, closing img tags, and the strong and blockquote
            // tags before Html.fromHtml. Images and those formats never show in the row, while
            // other HTML is still rendered. A null description would throw here, since this part
            // is outside the try.
            newsImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

            ((TextView) view.findViewById(R.id.textViewNewsSummary)).setText(Html.fromHtml(list.get(position).getDescription()
                    .replaceAll("(<img[^>]+)>", "")
                    .replace("</img>", "")
                    .replaceAll("</img>", "")
                    .replaceAll("<strong>", "")
                    .replaceAll("</strong>", "")
                    .replaceAll("<blockquote>", "")
                    .replaceAll("</blockquote>", "")));
            return view;
        }
    }
}
