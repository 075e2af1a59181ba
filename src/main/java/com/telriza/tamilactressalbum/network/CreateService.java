package com.telriza.tamilactressalbum.network;

import ca.e_2;

import com.telriza.tamilactressalbum.models.FavoriteResponse;
import com.telriza.tamilactressalbum.models.GalleryListResponse;
import com.telriza.tamilactressalbum.models.LoginResponse;
import com.telriza.tamilactressalbum.models.PageTabResponse;
import com.telriza.tamilactressalbum.models.SyncResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paths are relative to ServiceGenerator.API_BASE_URL. Several methods post the same body type to
 * the same path, so only the DefaultObject fields the caller sets distinguish those calls.
 */
public interface CreateService {
    @POST("tamil.actress.album/v2/index.php")
    e_2<PageTabResponse> getTabItems(@Body DefaultObject defaultObject);


    @POST("indianactress/index.php")
    e_2<GalleryListResponse> getList(@Body DefaultObject defaultObject);

    /**
     * The only method returning a plain Retrofit Call, so it runs through execute or enqueue, not
     * through the call adapter the others use.
     */
    @POST("celebs/v4/index.php")
    Call<String> updateRegid(@Body DefaultObject defaultObject);

    @POST("celebs/v4/index.php")
    e_2<Object> updateRating(@Body DefaultObject defaultObject);

    @POST("celebs/v4/index.php")
    e_2<GalleryListResponse> getSearch(@Body DefaultObject defaultObject);

    @POST("celebs/v4/index.php")
    e_2<FavoriteResponse> saveFavorite(@Body DefaultObject defaultObject);

    @POST("tamil.actress.album/v4/index.php")
    e_2<SyncResponse> sync_favorites(@Body DefaultObject defaultObject);

    @POST("tamil.actress.album/v5/index.php")
    e_2<LoginResponse> check_subscription(@Body DefaultObject defaultObject);

    @POST("tamil.actress.album/v5/index.php")
    e_2<LoginResponse> login(@Body DefaultObject defaultObject);
}
