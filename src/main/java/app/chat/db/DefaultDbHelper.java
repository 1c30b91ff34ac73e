/*
 * Defines the local SQLite schema for chat lists, chat messages and friends. Android calls
 * onCreate the first time the database file is opened, and onUpgrade when the version passed to
 * the constructor is higher than the stored one.
 */
package app.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DefaultDbHelper extends SQLiteOpenHelper {

    public DefaultDbHelper(Context context) {
        // Schema version 1; raising it triggers onUpgrade, which drops and rebuilds all three
        // tables.
        super(context, "default.db", null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE chatList (" +
                "idx INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "userid VARCHAR(30) NOT NULL DEFAULT '', " +
                "nickname VARCHAR(30) NOT NULL DEFAULT '', " +
                "sex CHAR(1) NOT NULL DEFAULT 'N', " +
                "birthYear INTEGER NOT NULL DEFAULT 0," +
                "photoYN CHAR(1) NOT NULL DEFAULT 'N', " +

                "distance VARCHAR(10) NOT NULL DEFAULT '', " +
                "unConfirmCnt INTEGER NOT NULL DEFAULT 0, " +
                "msgType VARCHAR(10) NOT NULL DEFAULT '', " +
                "msg TEXT NOT NULL DEFAULT '', " +

                "regDate DATETIME NOT NULL DEFAULT 0 " +
            ");");


        // Each chatInfo row points to a parent through pIdx, which defaults to -1 when no parent
        // is given.
        database.execSQL("CREATE TABLE chatInfo (" +
                "idx INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "pIdx INTEGER NOT NULL DEFAULT -1, " +
                "type INTEGER NOT NULL DEFAULT 0, " +

                "msgType VARCHAR(10) NOT NULL DEFAULT '', " +
                "msg TEXT NOT NULL DEFAULT '', " +
                "regDate DATETIME NOT NULL DEFAULT 0" +
            ");");

        // The index named userid covers chatInfo.pIdx, not a userid column; it speeds lookups of
        // messages by parent.
        database.execSQL("CREATE INDEX idx ON chatInfo(idx DESC);");
        database.execSQL("CREATE INDEX userid ON chatInfo(pIdx ASC);");

        //friend table 생성
        database.execSQL("CREATE TABLE friend (" +
                "idx INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "userid VARCHAR(10) NOT NULL DEFAULT '', " +
                "status VARCHAR(10) NOT NULL DEFAULT 'default' " +
                ");");
    }


    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        // Dropping a table also drops its indexes, so onCreate can recreate idx and userid without
        // name clashes, but every stored row is lost.
        database.execSQL("DROP TABLE IF EXISTS chatList");
        database.execSQL("DROP TABLE IF EXISTS chatInfo");
        database.execSQL("DROP TABLE IF EXISTS friend");

        onCreate(database);

    }

}
