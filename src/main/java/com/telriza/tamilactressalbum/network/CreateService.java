/*
 * Retrofit interface whose methods each POST a DefaultObject as the request body and map the reply
 * onto a model class. All but updateRegid return RxJava Observables, which send the request only
 * when subscribed. updateRegid returns a Call that the caller must execute or enqueue. Several
 * methods share one path, so those requests differ only in their bodies.
 */
package com.telriza.tamilactressalbum.network;

import rx.Observable;

import com.telriza.tamilactressalbum.models.FavoriteResponse;
import com.telriza.tamilactressalbum.models.GalleryListResponse;
import com.telriza.tamilactressalbum.models.LoginResponse;
import com.telriza.tamilactressalbum.models.PageTabResponse;
import com.telriza.tamilactressalbum.models.SyncResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CreateService {
    @POST("tamil.actress.album/v2/index.php")
    Observable<PageTabResponse> getTabItems(@Body DefaultObject defaultObject);


    @POST("indianactress/index.php")
    Observable<GalleryListResponse> getList(@Body DefaultObject defaultObject);

    @POST("celebs/v4/index.php")
    Call<String> updateRegid(@Body DefaultObject defaultObject);

    /**
     * Observable<Object> lets Gson parse any JSON reply into generic maps and lists, since no
     * model class is named.
     */
    @POST("celebs/v4/index.php")
    Observable<Object> updateRating(@Body DefaultObject defaultObject);

    @POST("celebs/v4/index.php")
    Observable<GalleryListResponse> getSearch(@Body DefaultObject defaultObject);

    @POST("celebs/v4/index.php")
    Observable<FavoriteResponse> saveFavorite(@Body DefaultObject defaultObject);

    @POST("tamil.actress.album/v4/index.php")
    Observable<SyncResponse> sync_favorites(@Body DefaultObject defaultObject);

    @POST("tamil.actress.album/v5/index.php")
    Observable<LoginResponse> check_subscription(@Body DefaultObject defaultObject);

    @POST("tamil.actress.album/v5/index.php")
    Observable<LoginResponse> login(@Body DefaultObject defaultObject);
}
