/*
 * Serializable, mutable model of one photo or album entry, used as the photos of
 * SyncResponse.ListItems. Every field has a getter and a setter. Through list, an item can hold
 * child items of the same class, so items can nest to any depth.
 */
package com.telriza.tamilactressalbum.models;

import java.io.Serializable;
import java.util.List;

public class ListItem implements Serializable {
        private String aid;
        private String name;
        private String image;
        /**
         * Starts at 1.1 rather than 0, so an item whose aspect is never set still reports 1.1;
         * TabItem starts at 1.0 instead.
         */
        private float aspect = 1.1f;
        private String profile;
        private boolean favorite;
        private int page;
        /**
         * Kept as an int here, while GalleryList and TabItem hold type as a string that defaults
         * to "photo".
         */
        private int type;
        private String pid;
        private String title;
        /**
         * Child items; null until setList is called, so check for null before walking them.
         */
        private List<ListItem> list;

    public String getAid() {
        return aid;
    }

    public float getAspect() {
        return aspect;
    }

    public String getImage() {
        return image;
    }

    public List<ListItem> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public int getPage() {
        return page;
    }

    public String getPid() {
        return pid;
    }

    public String getProfile() {
        return profile;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setList(List<ListItem> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
