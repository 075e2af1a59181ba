/*
 * Read-only reply shape holding an album id, a name, that album's GalleryList photos and a list of
 * nested replies of the same class.
 */
package com.telriza.tamilactressalbum.models;

import java.util.List;

public class SyncFavoritesResponse {
    private List<SyncFavoritesResponse> result;
    private String name;
    private String aid;
    private List<GalleryList> photos;

    public String getAid() {
        return aid;
    }

    /**
     * Returns the photos field, under the name getList.
     */
    public List<GalleryList> getList() {
        return photos;
    }

    public String getName() {
        return name;
    }

    public List<SyncFavoritesResponse> getResult() {
        return result;
    }
}
