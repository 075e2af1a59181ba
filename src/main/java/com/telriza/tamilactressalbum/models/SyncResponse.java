/*
 * Reply shape for sync_favorites: a list of ListItems, each an album id, a name and ListItem
 * photos, plus a nested result of the same class.
 */
package com.telriza.tamilactressalbum.models;

import java.util.List;

public class SyncResponse {
        private List<ListItems> list;
        private SyncResponse result;

        public List<ListItems> getList() {
            return list;
        }

        public SyncResponse getResult() {
            return result;
        }

    /**
     * An inner class, not a static one, so each instance is bound to an enclosing SyncResponse.
     */
    public class ListItems {
        private String aid;
        private String name;
        private List<ListItem> photos;

        public String getAid() {
            return aid;
        }

        public String getName() {
            return name;
        }

        public List<ListItem> getPhotos() {
            return photos;
        }
    }
}
