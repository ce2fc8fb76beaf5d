/*
 * Opens or creates the SQLite file combestcache.db at schema version 5. On first creation it
 * builds three tables: appcache, chat and photo.
 */
package com.zalvevia.china_erp.utils.combest_util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabase extends SQLiteOpenHelper {
    private static final int version = 5;
    private static final String DB_NAME = "combestcache.db";

    public AppDatabase(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table appcache(url varchar(500) not null , mine varchar(20) not null,charset varchar(12) not null,content text not null );";
        db.execSQL(sql);

        // isRead holds 0 for an unread message and 1 for a read one; AppJsInterface.queryChat
        // filters a chat table on this flag and then sets it.
        String chatSql = "create table chat(sender vachar(30) not null , receiver varchar(30) not null,msg vachar(200) not null," +
                "isRead int not null,time DATETIME not null )";
        db.execSQL(chatSql);

        // Base.getPhotoTime reads the time column from the first row matching an account, and
        // returns 0 when there is none.
        String photoDb = "create table photo (account vachar(20) not null,photo text,time int not null )";
        db.execSQL(photoDb);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
