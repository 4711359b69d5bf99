/*
 * Declares the app's Retrofit endpoints. Each method returns an unexecuted Call that a caller runs
 * with execute() or enqueue(), and its relative path resolves against the base URL of the Retrofit
 * instance that builds the interface. The config endpoints supply station lists and settings. The
 * static, news and schedule endpoints supply screen content, and one form POST sends a user
 * message. The largest group fetches per-station track data in pairs. Bodies are converted into
 * the model types, or left as raw JsonElement for the track pairs.
 */
package com.brivotor.turkuvazradyolar.discover;

import com.google.gson.JsonElement;
import com.brivotor.turkuvazradyolar.model.About;
import com.brivotor.turkuvazradyolar.model.CanliYayinAppResponse;
import com.brivotor.turkuvazradyolar.model.ConfigResponse;
import com.brivotor.turkuvazradyolar.model.Gdpr.GdprModel;
import com.brivotor.turkuvazradyolar.model.MesajGonderResponse;
import com.brivotor.turkuvazradyolar.model.NewsResponse;
import com.brivotor.turkuvazradyolar.model.Podcast.PodcastCategoryModel;
import com.brivotor.turkuvazradyolar.model.Sounds.PodcastSoundModel;
import com.brivotor.turkuvazradyolar.model.YayinAkisi;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * This and the next method both parse into CanliYayinAppResponse and differ only in the config
     * number in the path.
     */
    @GET("config/128")
    Call<CanliYayinAppResponse> getVavCanliYayinAppList();

    @GET("config/126")
    Call<CanliYayinAppResponse> getCanliYayinAppList();

    @GET("config/125")
    Call<ConfigResponse> getConfig();

    /**
     * Same path as getConfig, parsed into GdprModel instead, so a caller that wants both objects
     * makes two requests.
     */
    @GET("config/125")
    Call<GdprModel> getGdpr();

    @GET("config/127")
    Call<ConfigResponse> getVavConfig();

    @GET("RadyoBrivotor/Static?appRef=iOS_RadyoBrivotor_V2&page=hakkimizda")
    Call<About> getHakkimizda();

    @GET("RadyoBrivotor/Static?appRef=iOS_RadyoBrivotor_V2&page=frekanslar")
    Call<About> getFrekanslar();

    /**
     * take is passed as text, so a caller sends "10" rather than 10.
     */
    @GET("RadyoBrivotor/News?appRef=iOS_RadyoBrivotor_V2")
    Call<NewsResponse> getNews(@Query("radioId") String radioId, @Query("take") String take);

    @GET("RadyoBrivotor/Schedules?appRef=iOS_RadyoBrivotor_V2")
    Call<YayinAkisi> getYayinAKisiDetail(@Query("radioId") String radioId, @Query("take") String take);

    /**
     * Sent as a form-encoded body with five fields whose keys go out exactly as written, capitals
     * included.
     */
    @FormUrlEncoded
    @POST("v1/link/225")
    Call<MesajGonderResponse> postMesajGonder(@Field("UserName") String UserName,
                                              @Field("Comment") String Comment,
                                              @Field("DeviceId") String DeviceId,
                                              @Field("TokenId") String TokenId,
                                              @Field("AppVersion") String AppVersion);

    @GET("v1/link/661")
    Call<PodcastCategoryModel> getPodcastCategory(@Query("cid") String cid);

    /**
     * Paged by p, an integer page number sent next to the category id.
     */
    @GET("v1/link/348")
    Call<PodcastSoundModel> getPodcastSounds(@Query("cid") String cid, @Query("p") int page);

    /**
     * From here on, each station number has two endpoints, a trackjson .json file and a trackFlag
     * .js file. Both are read as untyped JsonElement, so the caller picks out the fields. The
     * version is only appended as v, for example radyoturkuvaz(3) requests
     * rt/broadcast/trackjson-8520.json?v=3.
     */
    @GET("rt/broadcast/trackjson-8520.json")
    Call<JsonElement> radyoturkuvaz(@Query("v") int version);

    @GET("rt/broadcast/trackFlag-8520.js")
    Call<JsonElement> radyoturkuvaz2(@Query("v") int version);

    @GET("rt/broadcast/trackjson-8600.json")
    Call<JsonElement> radyosoft(@Query("v") int version);

    @GET("rt/broadcast/trackFlag-8600.js")
    Call<JsonElement> radyosoft2(@Query("v") int version);

    @GET("rt/broadcast/trackjson-8570.json")
    Call<JsonElement> asporradyo(@Query("v") int version);

    @GET("rt/broadcast/trackFlag-8570.js")
    Call<JsonElement> asporradyo2(@Query("v") int version);

    @GET("rt/broadcast/trackjson-8610.json")
    Call<JsonElement> radyoenerji(@Query("v") int version);

    @GET("rt/broadcast/trackFlag-8610.js")
    Call<JsonElement> radyoenerji2(@Query("v") int version);

    @GET("rt/broadcast/trackjson-8630.json")
    Call<JsonElement> apararadyo(@Query("v") int version);

    @GET("rt/broadcast/trackFlag-8630.js")
    Call<JsonElement> apararadyo2(@Query("v") int version);

    @GET("rt/broadcast/trackjson-8680.json")
    Call<JsonElement> anewsradyo(@Query("v") int version);

    @GET("rt/broadcast/trackFlag-8680.js")
    Call<JsonElement> anewsradyo2(@Query("v") int version);

    @GET("rt/broadcast/trackjson-8720.json")
    Call<JsonElement> brivotorMusiki(@Query("v") int version);

    @GET("rt/broadcast/trackFlag-8720.js")
    Call<JsonElement> brivotorMusiki2(@Query("v") int version);

    @GET("rt/broadcast/trackjson-8710.json")
    Call<JsonElement> brivotorNostalji(@Query("v") int version);

    @GET("rt/broadcast/trackFlag-8710.js")
    Call<JsonElement> brivotorNostalji2(@Query("v") int version);

    @GET("rt/broadcast/trackjson-8580.json")
    Call<JsonElement> turkuvazanadolu(@Query("v") int version);

    @GET("rt/broadcast/trackFlag-8580.js")
    Call<JsonElement> turkuvazanadolu2(@Query("v") int version);

    @GET("rt/broadcast/trackjson-8540.json")
    Call<JsonElement> turkuvazefsane(@Query("v") int version);

    @GET("rt/broadcast/trackFlag-8540.js")
    Call<JsonElement> turkuvazefsane2(@Query("v") int version);

    @GET("rt/broadcast/trackjson-8530.json")
    Call<JsonElement> turkuvazromantik(@Query("v") int version);

    @GET("rt/broadcast/trackFlag-8530.js")
    Call<JsonElement> turkuvazromantik2(@Query("v") int version);

    @GET("rt/broadcast/trackjson-8550.json")
    Call<JsonElement> vavradyo(@Query("v") int version);

    @GET("rt/broadcast/trackFlag-8550.js")
    Call<JsonElement> vavradyo2(@Query("v") int version);

    @GET("rt/broadcast/trackjson-8500.json")
    Call<JsonElement> ahaberradyo(@Query("v") int version);

    @GET("rt/broadcast/trackFlag-8500.js")
    Call<JsonElement> ahaberradyo2(@Query("v") int version);
}
