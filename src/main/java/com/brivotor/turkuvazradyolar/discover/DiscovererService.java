/*
 * Wraps the blocking station-list request in an RxJava Observable: each subscription makes one
 * synchronous call to the endpoint chosen by the vav flag, then turns every response item into a
 * Station. The thread is the subscriber's choice, since the call blocks whichever thread
 * subscribes.
 */
package com.brivotor.turkuvazradyolar.discover;

import com.brivotor.turkuvazradyolar.model.CanliYayinAppResponse;
import com.brivotor.turkuvazradyolar.model.Station;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Discovers the stations of the build: config/126, or config/128 in the Vav build.
 */
public class DiscovererService {

    private final boolean vav;

    public DiscovererService(boolean vav) {
        this.vav = vav;
    }

    /** Fetches when subscribed; an HTTP error ends the stream with an IOException. */
    public Observable<List<Station>> stations() {
        return Observable.fromCallable(() -> {
            Call<CanliYayinAppResponse> call = vav
                    ? RetroClient.getApiService().getVavCanliYayinAppList()
                    : RetroClient.getApiService().getCanliYayinAppList();
            // execute blocks until the answer arrives, so subscribing on the main thread would
            // stall it.
            Response<CanliYayinAppResponse> response = call.execute();
            if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) {
                throw new IOException("HTTP " + response.code());
            }
            List<Station> stations = new ArrayList<>();
            // Stations keep the server's order; nothing is deduplicated here.
            for (CanliYayinAppResponse.Item item : response.body().getData()) {
                stations.add(item.toStation());
            }
            return stations;
        });
    }
}
