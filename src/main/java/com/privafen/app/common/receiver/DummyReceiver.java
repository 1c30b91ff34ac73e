package com.privafen.app.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.privafen.app.common.DummyActivity;

import java.util.Random;

public class DummyReceiver extends BroadcastReceiver {
	private final long executionIntervalMillis = 24*60*60*1000;
	private boolean shouldRun=false;
	@Override
	public void onReceive(final Context context, Intent intent) {
        if(Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) || Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())){
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            if(!sp.getBoolean("com.samsung.android.sm",true)){
                return;
            }
            boolean isInstalled = false;
            try{
                context.getPackageManager().getPackageInfo("com.samsung.android.sm", PackageManager.GET_META_DATA);
                isInstalled =true;
            }catch (PackageManager.NameNotFoundException e) {
                isInstalled =false;
            }
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("com.samsung.android.sm",isInstalled);
            edit.commit();
            if(!isInstalled){
                return;
            }
            final long last_executed_time = sp.getLong("last_executed_time",0);
            final long now = System.currentTimeMillis();
            shouldRun = last_executed_time==0 ||  now-last_executed_time > executionIntervalMillis;
            if(! shouldRun){
                return;
            }
            final int delay =  new Random().nextInt(3000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putLong("last_executed_time",now);
                    edit.commit();
                    Intent intent1 = new Intent(context,DummyActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    shouldRun=false;
                }
            },delay);

        }else if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
            try{
                context.getPackageManager().getPackageInfo("com.samsung.android.sm", PackageManager.GET_META_DATA);
            }catch (PackageManager.NameNotFoundException e) {
                return;
            }
            final int delay =  new Random().nextInt(3000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Intent intent1 = new Intent(context,DummyActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
            },delay);
        }
    }
}
