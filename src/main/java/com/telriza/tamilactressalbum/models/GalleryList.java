/*
 * Serializable, mutable model of one gallery entry, held in GalleryListResponse's album and list
 * and in SyncFavoritesResponse's photos. Most fields are nullable strings or flags with plain
 * getters and setters. type and label start as "photo" and "default", and their setters refuse
 * null, so neither goes null through this class. pid and time have getters but no setters here.
 */
package com.telriza.tamilactressalbum.models;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class GalleryList implements Serializable {
    private String pid;
    /**
     * Defaults to "photo" and stays that way until setType is given a non-null string.
     */
    private String type = "photo";
    private String aid;
    private String titleid;
    private String image;
    /**
     * Defaults to "default"; setLabel keeps it non-null.
     */
    private String label = "default";
    private String title;
    private String profile;
    private String info;
    private String name;
    private boolean animation;
    private boolean favorite;
    /**
     * Boxed Float, so unlike the boolean flags it can be null; code that unboxes it must check for
     * null first.
     */
    private Float aspect;
    private String time;

    public final String getPid() {
        return this.pid;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(final String type) {
        // Throws when type is null, before the field is touched, so the old value survives a
        // rejected call.
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }

    public final String getAid() {
        return this.aid;
    }

    public final void setAid(final String aid) {
        this.aid = aid;
    }

    public final String getTitleid() {
        return this.titleid;
    }

    public final void setTitleid(final String titleid) {
        this.titleid = titleid;
    }

    public final String getImage() {
        return this.image;
    }

    public final void setImage(final String image) {
        this.image = image;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(final String label) {
        // Same null check as setType: a null label throws and leaves the field unchanged.
        Intrinsics.checkNotNullParameter(label, "<set-?>");
        this.label = label;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final String getProfile() {
        return this.profile;
    }

    public final void setProfile(final String profile) {
        this.profile = profile;
    }

    public final String getInfo() {
        return this.info;
    }

    public final void setInfo(final String info) {
        this.info = info;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final boolean getAnimation() {
        return this.animation;
    }

    public final void setAnimation(final boolean animation) {
        this.animation = animation;
    }

    public final boolean getFavorite() {
        return this.favorite;
    }

    public final void setFavorite(final boolean favorite) {
        this.favorite = favorite;
    }

    public final Float getAspect() {
        return this.aspect;
    }

    public final void setAspect(final Float aspect) {
        this.aspect = aspect;
    }

    public final String getTime() {
        return this.time;
    }
}
