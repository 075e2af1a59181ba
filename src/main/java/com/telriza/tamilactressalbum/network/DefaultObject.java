/*
 * Request body for every CreateService call. The constructor fills fixed app fields, the device
 * time zone, an auth key and a JSON category list. It also reads, or reads and caches, a version,
 * a device id and a messaging token through MySharedPreferences. Callers then set per-request
 * fields such as action, aid, q and page. When Gson serializes the object, it skips the transient
 * context and preferences and writes each other field under its own name, the final ones included.
 * A default Gson, like the one ServiceGenerator builds, leaves out fields that are null.
 */
package com.telriza.tamilactressalbum.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import kotlin.jvm.internal.Intrinsics;

import com.google.firebase.messaging.FirebaseMessaging;
import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.tools.MySharedPreferences;

import java.util.TimeZone;

import org.json.JSONArray;

public final class DefaultObject {
    private final String subcategory;
    private final String app;
    private final String version;
    private final String timezone;
    private final String auth_key;
    /**
     * Holds the preferences key loaded from R.string.regid, not the token itself; getRegid looks
     * the token up under this key.
     */
    private final String PROPERTY_REG_ID;
    /**
     * Transient, so Gson leaves it out of the body. When it is null, the version, device id and
     * token lookups skip preferences: getAndroidId and getRegid return null, and getAppVersion
     * goes straight to the package lookup.
     */
    private final transient MySharedPreferences mySharedPreferences;

    private String q;
    private Boolean subscribe_newsletter;
    private String type;
    private String titleid;
    private String announcement_id;
    private String value;
    private String token;
    private String action;
    private String appid;
    private String aid;
    private String data;
    private String title;
    private String account_id;
    private String category;
    private String email;
    private String pid;

    /**
     * Set once, from getRegid in the constructor, and no setter exists, so a token stored later
     * reaches only objects built afterwards.
     */
    private String regid;
    /**
     * Stays 0 unless setPage is called.
     */
    private int page;
    private boolean isUpdate_regid;

    /**
     * Transient, like the preferences, so the Context never goes into the JSON body.
     */
    private final transient Context context;
    public DefaultObject(Context context) {
        // Assigned first because getAppVersion and getAndroidId call into context.
        this.context = context;
        this.app = "tamilactressapp";
        // Must come before getAppVersion, getAndroidId and getRegid, all of which read
        // mySharedPreferences.
        this.mySharedPreferences = MySharedPreferences.getInstance(context);
        this.subcategory = "Actress";
        this.timezone = getTimeZone();
        // If the resource is missing, getString throws Resources.NotFoundException and
        // construction fails.
        String fromResources = context.getResources().getString(R.string.auth_key);
        Intrinsics.checkNotNullExpressionValue(fromResources, "context.resources.getString(R.string.auth_key)");
        this.auth_key = fromResources;
        this.version = getAppVersion();
        // getAndroidId can set isUpdate_regid, and getRegid can set it too; neither one ever
        // clears it.
        this.appid = getAndroidId();
        // The key has to be loaded before getRegid runs, because getRegid reads preferences under
        // PROPERTY_REG_ID.
        fromResources = context.getResources().getString(R.string.regid);
        Intrinsics.checkNotNullExpressionValue(fromResources, "context.resources.getString(R.string.regid)");
        this.PROPERTY_REG_ID = fromResources;
        this.regid = getRegid();
        this.category = getAppCategory();
    }

    private final String getTimeZone() {
        final TimeZone tz = TimeZone.getDefault();
        // The zone ID string, such as "Asia/Kolkata", not a numeric offset, taken when this object
        // is built.
        String timeZoneId = tz.getID();
        Intrinsics.checkNotNullExpressionValue(timeZoneId, "tz.id");
        return timeZoneId;
    }

    /**
     * Returns the value cached in preferences. When none is stored, it asks FirebaseMessaging for
     * one, stores it when it arrives and sets isUpdate_regid. Returns null when preferences are
     * unavailable.
     */
    public final String getRegid() {
        // Stays null when preferences are unavailable, and then no token request is made.
        String registrationId = null;
        if (mySharedPreferences != null) {
            registrationId = mySharedPreferences.getString(this.PROPERTY_REG_ID);
            // An empty stored string counts as missing, just like null, and that same empty string
            // is what gets returned.
            if (registrationId == null || registrationId.length() == 0) {
                // The token arrives asynchronously, so this call still returns null or empty; the
                // listener stores the token later, and only a later call sees it. On failure
                // nothing is stored, so the next call asks again.
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> mySharedPreferences.add(this.PROPERTY_REG_ID, token, "string"));
                // Set before any token arrives, so true here means a request was started, not that
                // a token was stored.
                this.isUpdate_regid = true;
            }
        }
        return registrationId;
    }

    private final String getAndroidId() {
        @SuppressLint("HardwareIds") String android_id = null;
        // Preferences key for the cached device id; Settings.Secure is read only while this key
        // holds nothing.
        String key = "secure_android_id";

        if (mySharedPreferences != null) {
            android_id = mySharedPreferences.getString(key);
            if (android_id == null || android_id.length() == 0) {
                // Reads Settings.Secure's android_id and caches it, so later objects skip the
                // system lookup.
                android_id = Settings.Secure.getString(this.context.getContentResolver(), "android_id");
                mySharedPreferences.add(key, android_id, "string");
                this.isUpdate_regid = true;
            }
        }
        // Null when preferences are unavailable, because Settings.Secure is consulted only on the
        // caching path.
        return android_id;
    }

    /**
     * Prefers the "version" stored in preferences and falls back to the package versionCode only
     * when that value is "0" or preferences are absent. For example, a stored "0" with versionCode
     * 57 yields "57", while a stored "12" is returned unchanged.
     */
    public final String getAppVersion() {
        String appversion = "0";
        if (mySharedPreferences != null) {
            appversion = mySharedPreferences.getString("version");
            // A null from getString makes this check throw, so construction fails unless a
            // non-null value comes back for "version".
            Intrinsics.checkNotNullExpressionValue(appversion, "mySharedPreferences.getString(\"version\")");
        }

        // areEqual is a null-safe equals, and only the exact string "0" triggers the package
        // lookup.
        if (Intrinsics.areEqual(appversion, "0")) {
            try {
                // Any failure here, such as the package not being found, is caught and ignored,
                // and the value stays "0".
                appversion = Integer.toString(this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode);
                Intrinsics.checkNotNullExpressionValue(appversion, "toString(versionCode)");
            } catch (Exception e) {
            }
        }

        return appversion;
    }

    /**
     * Builds a one-element JSON array and returns its text, ["Kollywood"], so category is sent as
     * a string holding JSON rather than as a nested array.
     */
    public final String getAppCategory() {
        JSONArray cats = new JSONArray();
        cats.put("Kollywood");
        String categories = cats.toString();
        Intrinsics.checkNotNullExpressionValue(categories, "cats.toString()");
        return categories;
    }

    public final String getEmail() {
        return this.email;
    }

    public final void setEmail(final String email) {
        this.email = email;
    }

    public final String getAid() {
        return this.aid;
    }

    public final void setAid(final String aid) {
        this.aid = aid;
    }

    public final String getQ() {
        return this.q;
    }

    public final void setQ(final String q) {
        this.q = q;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(final String type) {
        this.type = type;
    }

    public final String getPid() {
        return this.pid;
    }

    public final void setPid(final String pid) {
        this.pid = pid;
    }

    public final int getPage() {
        return this.page;
    }

    public final void setPage(final int page) {
        this.page = page;
    }


    public final String getCategory() {
        return this.category;
    }

    /**
     * True when getRegid or getAndroidId stored a fresh value while this object was built.
     */
    public final boolean isUpdate_regid() {
        return this.isUpdate_regid;
    }

    /**
     * Lets a caller overwrite the flag the constructor decided on; nothing else in this class
     * resets it.
     */
    public final void setUpdate_regid(final boolean isUpdate_regid) {
        this.isUpdate_regid = isUpdate_regid;
    }

    public final String getData() {
        return this.data;
    }

    public final void setData(final String data) {
        this.data = data;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setToken(final String token) {
        this.token = token;
    }

    public final String getTitleid() {
        return this.titleid;
    }

    public final void setTitleid(final String titleid) {
        this.titleid = titleid;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final String getAction() {
        return this.action;
    }

    public final void setAction(final String action) {
        this.action = action;
    }

    public final String getAccount_id() {
        return this.account_id;
    }

    public final void setAccount_id(final String account_id) {
        this.account_id = account_id;
    }

    /**
     * Replaces the constructor's ["Kollywood"] text with whatever string the caller passes,
     * unchecked.
     */
    public final void setCategory(final String category) {
        this.category = category;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setValue(final String value) {
        this.value = value;
    }
    public final Boolean getSubscribe_newsletter() {
        return this.subscribe_newsletter;
    }

    /**
     * Boxed Boolean: left null, it is dropped from a default Gson body, whereas false is always
     * sent.
     */
    public final void setSubscribe_newsletter(final Boolean subscribe_newsletter) {
        this.subscribe_newsletter = subscribe_newsletter;
    }

    public final String getAnnouncement_id() {
        return this.announcement_id;
    }

    public final void setAnnouncement_id(final String announcement_id) {
        this.announcement_id = announcement_id;
    }
}
