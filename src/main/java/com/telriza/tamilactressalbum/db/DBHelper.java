package com.telriza.tamilactressalbum.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.telriza.tamilactressalbum.models.ListItem;

/**
 * The favorites database: album(aid, name) and photos(pid, aid, json), where json is the photo
 * as Gson writes it, read back as a GalleryList.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "favorites.db", null, 1);
    }

    /**
     * Also called directly on every FavoritesPageFragment creation, so the tables are made only
     * when missing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists album (id integer primary key autoincrement, aid text unique, name text)");
        db.execSQL("create table if not exists photos (id integer primary key autoincrement, pid integer unique, aid text, json text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The album's name travels in its title.
     */
    public void addFavoriteAlbum(SQLiteDatabase db, ListItem album) {
        ContentValues values = new ContentValues();
        values.put("aid", album.getAid());
        values.put("name", album.getTitle());
        db.insertWithOnConflict("album", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void addFavorite(SQLiteDatabase db, ListItem photo, ListItem album) {
        ContentValues values = new ContentValues();
        values.put("pid", photo.getPid());
        values.put("aid", album.getAid());
        values.put("json", new Gson().toJson(photo));
        db.insertWithOnConflict("photos", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
