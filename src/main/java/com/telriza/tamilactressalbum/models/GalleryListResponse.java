/*
 * Reply shape for getList and getSearch: an album, a list of GalleryList entries, rating and
 * no-ads flags, and a nested result of the same class. album, list and result have getters only.
 */
package com.telriza.tamilactressalbum.models;

import java.util.List;

public final class GalleryListResponse {
    /**
     * The constructor sets it to -1, and no method here writes it afterwards.
     */
    private final int page;
    private GalleryListResponse result;
    /**
     * Boxed, so it can be null as well as true or false, unlike the primitive no_ads.
     */
    private Boolean app_rated;
    private boolean no_ads;
    private GalleryList album;
    private List<GalleryList> list;

    public GalleryListResponse() {
        this.page = -1;
    }

    public final int getPage() {
        return this.page;
    }

    public final GalleryListResponse getResult() {
        return this.result;
    }

    public final Boolean getApp_rated() {
        return this.app_rated;
    }

    public final void setApp_rated(final Boolean app_rated) {
        this.app_rated = app_rated;
    }

    public final boolean getNo_ads() {
        return this.no_ads;
    }

    public final void setNo_ads(final boolean no_ads) {
        this.no_ads = no_ads;
    }

    public final List<GalleryList> getList() {
        return this.list;
    }

    public final GalleryList getAlbum() {
        return this.album;
    }
}
