/*
 * Relays a notification tap to MainActivity and then closes itself. It runs the same handoff from
 * onCreate and from onNewIntent. The tab, userid and talkIdx extras, when present, are copied onto
 * an intent that clears the task above MainActivity or reuses its top instance.
 */
package com.privafen.app.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.privafen.app.main.MainActivity;

public class FCMRedirector extends Activity {

    Context context = this;
    private void goMain(){
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        if(getIntent().hasExtra("tab")){
            intent.putExtra("tab",getIntent().getExtras().getString("tab"));
        }
        if(getIntent().hasExtra("userid")){
            intent.putExtra("userid",getIntent().getExtras().getString("userid"));
        }
        if(getIntent().hasExtra("talkIdx")){
            // talkIdx is read as an int with -1 as the default, the same default MessagingService
            // uses when a talk message carries no index.
            intent.putExtra("talkIdx",getIntent().getExtras().getInt("talkIdx",-1));
        }
        startActivity(intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        goMain();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        goMain();
    }
}
