/*
 * Browses podcasts in a single RecyclerView that is switched between three screens: the root
 * category list, a sub-category list and an episode list. pageType records which screen is showing
 * and decides how onClick reads a tapped position. getPodcastCategory fetches a category or
 * sub-category list. When the server reports no list for a category, it falls through to
 * getPodcastSound, which fetches episodes page by page through the details adapter's load-more
 * callback. Tapping an episode refills the station database with the whole episode list, selects
 * the tapped one, posts PLAY and opens ActivityPodcast. Bus events, received only while the
 * fragment is resumed, drive back navigation.
 */
package com.brivotor.turkuvazradyolar.ui.Podcast;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.RadioApplication;
import com.brivotor.turkuvazradyolar.discover.RetroClient;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;
import com.brivotor.turkuvazradyolar.event.VisibleBackIconEvent;
import com.brivotor.turkuvazradyolar.model.Podcast.PodcastCategoryModel;
import com.brivotor.turkuvazradyolar.model.Sounds.PodcastSoundModel;
import com.brivotor.turkuvazradyolar.model.Station;
import com.brivotor.turkuvazradyolar.ui.ActivityPodcast;
import com.brivotor.turkuvazradyolar.ui.Podcast.Adapters.PodcastCategoryAdapter;
import com.brivotor.turkuvazradyolar.ui.Podcast.Adapters.PodcastDetailsAdapter;
import com.brivotor.turkuvazradyolar.ui.Preferences;
import com.renterix.sdk.RenterixAnalitik;
import com.renterix.sdk.RenterixParameter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;

public class FragmentPodcast extends Fragment implements PodcastDetailsAdapter.OnLoadMoreListener, PodcastCategoryAdapter.onSelectListener, PodcastDetailsAdapter.onSelectListener {

    RecyclerView mRec_podcastCategoryList;
    PodcastCategoryAdapter podcastCategoryAdapter;
    PodcastDetailsAdapter podcastDetailsAdapter;
    ProgressBar pb_podcastLoading;
    String episode = "";

    String title = "";
    String detailsName;
    String primaryImage;
    String secondaryImage;
    private String currentSubCategoryID;
    private ArrayList<com.brivotor.turkuvazradyolar.model.Podcast.Response> categoryList = new ArrayList<>();
    private ArrayList<com.brivotor.turkuvazradyolar.model.Sounds.Response> soundList = new ArrayList<>();
    String pageType = "homeCategory";
    /**
     * Static, so the two-second analytics gate is shared by every instance of this fragment.
     */
    static boolean isActive = true;
    private String currentCategoryID;
    /**
     * Set when a category fetch falls through to episodes, so getPodcastSound skips posting the
     * sound-page back-icon event.
     */
    private static boolean isDirectSound;
    /**
     * Page number of the episode list being loaded; every category fetch and every tap resets it
     * to 1, and onLoadMore increments it.
     */
    private int mPageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_podcast, container, false);
        pb_podcastLoading = view.findViewById(R.id.pb_podcastLoading);
        mRec_podcastCategoryList = view.findViewById(R.id.rec_podcastCategoryList);
        mRec_podcastCategoryList.setLayoutManager(new LinearLayoutManager(getContext()));

        getPodcastCategory(null);

        return view;
    }

    private void getPodcastCategory(String subCategory) {
        currentSubCategoryID = subCategory;
        // A null subCategory loads the root list; any other value loads that category's children.
        isDirectSound = false;
        if (subCategory == null) {
            pageType = "homeCategory";
            mPageIndex = 1;

            // The root-view analytics event is sent at most once per 2000 ms: isActive is cleared
            // here and restored by the delayed post, so a reload within that window skips the
            // event.
            if (isActive) {
                new RenterixAnalitik(getContext()).sendEvent(RenterixParameter.Podcast_Views);

            }
            isActive = false;
            new Handler().postDelayed(() -> isActive = true, 2000);
        } else {
            pageType = "subCategory";
            mPageIndex = 1;

            new RenterixAnalitik(getContext()).sendEvent(RenterixParameter.Podcast_SubViews);

            // Asks the listener for the sub-category back icon, so back navigation can return to
            // the root list.
            RadioApplication.sBus.post(new VisibleBackIconEvent("subCategoryVisible"));
        }
        pb_podcastLoading.setVisibility(View.VISIBLE);
        Call<PodcastCategoryModel> call = RetroClient.getApiService2().getPodcastCategory(subCategory);
        call.enqueue(new Callback<PodcastCategoryModel>() {

            @Override
            public void onResponse(Call<PodcastCategoryModel> call, retrofit2.Response<PodcastCategoryModel> response) {
                pb_podcastLoading.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    try {

                        if (response.body() != null && response.body().getData().getPodcastList() != null
                                && response.body().getData().getPodcastList().getResponse() != null
                        ) {
                            // The old adapter is detached before categoryList is replaced, because
                            // onClick indexes categoryList with positions from the visible
                            // adapter.
                            mRec_podcastCategoryList.setAdapter(null);
                            categoryList = response.body().getData().getPodcastList().getResponse();

                            podcastCategoryAdapter = new PodcastCategoryAdapter(categoryList, getActivity());
                            podcastCategoryAdapter.setOnSelectListener(FragmentPodcast.this::onClick);
                            // Only sub-category rows are marked favable; root category rows are
                            // not.
                            podcastCategoryAdapter.setFavable(pageType.equals("subCategory"));
                            mRec_podcastCategoryList.setAdapter(podcastCategoryAdapter);

                        } else {
                            // A body whose list status is false means the category has no
                            // children, so its episodes are loaded directly with the page index
                            // reset above.
                            if (response.body() != null && response.body().getData().getPodcastList() != null
                                    && !response.body().getData().getPodcastList().getStatus()) {

                                isDirectSound = true;
                                getPodcastSound(currentSubCategoryID, mPageIndex);
                            }
                        }
                        // Hides the loader again after a fall-through, although the episode
                        // request below never shows it.
                        pb_podcastLoading.setVisibility(View.GONE);
                        Log.i("TAG", "onResponse getPodcastCategory: " + response.raw().request().url());
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<PodcastCategoryModel> call, Throwable t) {
                pb_podcastLoading.setVisibility(View.GONE);
                if (getContext() != null) Toast.makeText(getContext(), "Hata oluştu", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getPodcastSound(String subCategory, int pageIndex) {
        // The episode-list analytics event is sent only for the first page, not for load-more
        // pages.
        if (pageIndex == 1) {
            new RenterixAnalitik(getContext()).sendEvent(RenterixParameter.Podcast_DetailListViews);
        }
        if (!isDirectSound) {
            RadioApplication.sBus.post(new VisibleBackIconEvent("soundCategoryVisible"));
        }
        // Remembered so onLoadMore can request the next page of the same category.
        currentCategoryID = subCategory;

        Call<PodcastSoundModel> call = RetroClient.getApiService2().getPodcastSounds(subCategory, pageIndex);
        call.enqueue(new Callback<PodcastSoundModel>() {

            @Override
            public void onResponse(Call<PodcastSoundModel> call, retrofit2.Response<PodcastSoundModel> response) {
                try {
                    if (response.isSuccessful()) {

                        if (response.body() != null && response.body().getData().getPodCast().getResponse() != null) {
                            pageType = "soundPage";
                            // Page 1 builds a new details adapter around soundList with the name
                            // and secondary image taken from the last tapped sub-category; later
                            // pages append to the existing adapter.
                            if (pageIndex == 1) {
                                mRec_podcastCategoryList.setAdapter(null);

                                // The adapter inserts a null header at index 0 of this same list
                                // and appends later pages to it. As a result, soundList indices
                                // match adapter positions.
                                soundList = response.body().getData().getPodCast().getResponse();

                                podcastDetailsAdapter = new PodcastDetailsAdapter(soundList, getContext(), detailsName, secondaryImage);
                                podcastDetailsAdapter.setOnLoadMoreListener(FragmentPodcast.this::onLoadMore);
                                podcastDetailsAdapter.setOnSelectListener(FragmentPodcast.this::onClick);
                                mRec_podcastCategoryList.setAdapter(podcastDetailsAdapter);
                            } else {
                                ArrayList<com.brivotor.turkuvazradyolar.model.Sounds.Response> modelData = response.body().getData().getPodCast().getResponse();
                                // Appending through the adapter also grows soundList, because both
                                // refer to the same list.
                                podcastDetailsAdapter.notifyDataSet(modelData, modelData.size());
                            }

                        }

                    }

                    Log.i("TAG", "onResponse getPodcastSound: " + response.raw().request().url());
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<PodcastSoundModel> call, Throwable t) {
                if (getContext() != null) Toast.makeText(getContext(), "Hata oluştu", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The page number is incremented before the request, so page 2 follows the first load.
        mPageIndex++;
        getPodcastSound(currentCategoryID, mPageIndex);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so back-icon events posted while the fragment is paused
        // are not handled.
        RadioApplication.sBus.register(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        RadioApplication.sBus.unregister(this);
    }

    @Subscribe
    public void visibleBackIcon(VisibleBackIconEvent event) {
        if (event.message.equals("homeCategoryCall")) {
            // homeCategoryCall reloads the root list. subCategoryCall reloads
            // currentSubCategoryID, which getPodcastSound leaves untouched, so back from episodes
            // returns to the sub-category list they came from.
            getPodcastCategory(null);
        } else if (event.message.equals("subCategoryCall")) {
            getPodcastCategory(currentSubCategoryID);
        }
    }

    @Override
    public void onClick(int position) {
        try {
            // Any tap starts the next list from page 1.
            mPageIndex = 1;
            if (pageType.equals("homeCategory")) {
                // The root category's title is kept as the podcast title for every Station built
                // later, while detailsName is overwritten when a sub-category is chosen.
                title = categoryList.get(position).getTitle();
                primaryImage = categoryList.get(position).getPrimaryImage();
                secondaryImage = categoryList.get(position).getSecondaryImage();
                detailsName = categoryList.get(position).getTitle();
                getPodcastCategory(categoryList.get(position).getId());
            } else if (pageType.equals("soundPage")) {


                // The playlist is rebuilt on each tap from every loaded episode with a non-empty
                // URL, so episodes from unloaded pages are not included.
                RadioApplication.sDatabase.removeAll();

                // index 0 is the header placeholder added by the adapter
                for (int i = 1; i < soundList.size(); i++) {

                    if (soundList.get(i).getPodcastUrl() != null && !TextUtils.isEmpty(soundList.get(i).getPodcastUrl())) {

                        Station station = new Station("",
                                "", soundList.get(i).getTitle(), soundList.get(i).getPodcastUrl(), primaryImage, detailsName, false, false, title);
                        RadioApplication.sDatabase.addStation(station, true);
                    }
                }

                // position comes from the adapter, which shares soundList, so it indexes the
                // entry that was tapped.
                if (soundList.get(position).getPodcastUrl() != null && !TextUtils.isEmpty(soundList.get(position).getPodcastUrl())) {

                    Preferences.save(getActivity(), "PodcastAcildi", true);

                    // The selected station is set before PLAY is posted, so the player and
                    // ActivityPodcast see the tapped episode.
                    RadioApplication.sDatabase.selectedStation = new Station("",
                            "", soundList.get(position).getTitle(), soundList.get(position).getPodcastUrl(), primaryImage, detailsName, false, false, title);

                    RadioApplication.sBus.post(PlaybackEvent.PLAY);
                    startActivity(new Intent(getActivity(), ActivityPodcast.class));
                } else {
                    Toast.makeText(getContext(), "Podcast bulunamadı.", Toast.LENGTH_SHORT).show();
                }

            } else if (pageType.equals("subCategory")) {
                // The sub-category's secondary image and title become the header image and name of
                // the episode list built in getPodcastSound.
                primaryImage = categoryList.get(position).getPrimaryImage();
                secondaryImage = categoryList.get(position).getSecondaryImage();
                detailsName = categoryList.get(position).getTitle();
                episode = categoryList.get(position).getTitle();
                getPodcastSound(categoryList.get(position).getId(), mPageIndex);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
