/*
 * Fetches the about content each time the view is created and fills the text view once the answer
 * arrives. Any failure, including an answer without content, ends in the same short error toast.
 */
package com.brivotor.turkuvazradyolar.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.discover.RetroClient;
import com.brivotor.turkuvazradyolar.model.About;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The about tab: the site's about text, its HTML rendered.
 */
public class FragmentAbout extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView textViewAbout = view.findViewById(R.id.textViewAbout);
        // The call is queued asynchronously and the callback keeps the text view from this
        // inflation; Retrofit on Android delivers callbacks on the main thread, so the view can be
        // set directly.
        RetroClient.getApiService().getHakkimizda().enqueue(new Callback<About>() {
            @Override
            public void onResponse(Call<About> call, Response<About> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getContent() != null) {
                    // Html.fromHtml turns the markup into styled text, so tags such as <p> never
                    // appear literally.
                    textViewAbout.setText(Html.fromHtml(response.body().getContent()));
                } else {
                    // An unsuccessful status, a missing body or null content all go to onFailure;
                    // for a 404 the exception reads "HTTP 404", though onFailure shows only the
                    // toast.
                    onFailure(call, new Exception("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<About> call, Throwable t) {
                // getContext is null once the fragment is detached before the answer comes; then
                // nothing is shown.
                if (getContext() != null) Toast.makeText(getContext(), "Hata oluştu", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
