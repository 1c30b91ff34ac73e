/*
 * Hands out a writable handle to the app's local chat database, creating its open helper once, on
 * first use.
 */
package app.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbManager {

    Context context;
    DefaultDbHelper helper;


    public DbManager(Context context){
        this.setContext(context);
    }
    public Context getContext() {
        return context;
    }

    public SQLiteDatabase openDatabase(){
        // The helper is built with whatever context is set at that moment; a later setContext does
        // not replace it.
        if(this.helper == null) this.helper = new DefaultDbHelper(this.context);
        return this.helper.getWritableDatabase();
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
