/*
 * Handles incoming Firebase data messages by payload key: confirms a device OTP with the server,
 * stores an app-validity flag, or builds and posts a chat or interview notification. Notifications
 * honor three default-preference switches (sound, vibration, reject). The channel, PendingIntent
 * request code and tap target are all derived from the payload. A tap opens FCMRedirector with
 * tab, userid or talkIdx extras, which forwards them to MainActivity.
 */
package com.privafen.app.firebase.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.privafen.app.R;
import com.privafen.app.firebase.FCMRedirector;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.util.AppUtils;
import app.chat2.BlockListManager;
import app.chat2.MessageHelper;
import app.config.AppConfig;
import app.http.HttpConnection;
import app.model.CurrentUser;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Reassigned on every showNotification call; only that method uses it.
     */
    private NotificationManager notificationManager;

    private static SharedPreferences preferences;


    /**
     * Any value other than the exact text "false" marks the app valid, so "true", "1" or "" all
     * count as valid. The key is present because onMessageReceived only routes here when it is.
     */
    private void handleValidApp(Map<String, String> messageData)
    {
        String isValid = messageData.get("isValidApp");

        AppUtils.setValidApp(getApplicationContext(),!isValid.equals("false"));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> messageData = remoteMessage.getData();

        // Checked in this order, so a payload carrying both otp and isValidApp is treated only as
        // an OTP. An empty payload does nothing.
        if(messageData.containsKey("otp"))
            sendOtp(messageData);
        else if(messageData.containsKey("isValidApp"))
            handleValidApp(messageData);
        else if(!messageData.isEmpty())
            showNotification(messageData);
    }

    private void sendOtp(Map<String, String> messageData){
        // String.valueOf turns a missing key into the text "null" instead of throwing.
        String userid = String.valueOf(messageData.get("userid"));
        String otp = String.valueOf(messageData.get("otp"));
        HttpConnection connection = new HttpConnection(getApplication());
        connection.setUrl("https://app.example/");
        connection.setGZip(true);
        connection.addPost("action","appDeviceConfirm");
        connection.addPost("userid",userid);
        connection.addPost("otp",otp);
        connection.run();
    }
    private void showNotification(Map<String, String> messageData){
        try {
            // Runs before the target and block-list checks, so it runs even when no notification
            // is shown.
            MessageHelper.getInstance(getApplication()).receive();
            preferences        = PreferenceManager.getDefaultSharedPreferences(getApplication());
            boolean isPushSound        = preferences.getBoolean("isPushSound",true);
            boolean isPushVibe        = preferences.getBoolean("isPushVibe",true);
            boolean isPushReject        = preferences.getBoolean("isPushReject",false);
            String id         = String.valueOf(messageData.get("userid"));
            String title      = String.valueOf(messageData.get("nickname"));
            String message    = String.valueOf(messageData.get("msg"));
            String type       = String.valueOf(messageData.get("pushType"));
            CurrentUser user = CurrentUser.getInstance();

            // No notification is posted for a sender equal to CurrentUser's targetid or on the
            // block list.
            if(id.equals(user.targetid)) return;
            if(BlockListManager.getInstance(getApplicationContext()).isBlock(id)) return;

            int cnt = 0;
            if(messageData.containsKey("cnt")) {
                // A non-numeric cnt throws here; the outer catch swallows it and no notification
                // is posted.
                cnt = Integer.parseInt(messageData.get("cnt"));
            }

            int talkIdx = -1;
            try{
                // msg may be a JSON object whose "msg" holds the text and "talkIdx" the talk
                // index. Plain text fails to parse, and the raw string stays as the message with
                // talkIdx -1.
                JSONObject obj = new JSONObject(message);
                message = obj.getString("msg");
                if(obj.has("talkIdx")){
                    talkIdx = obj.optInt("talkIdx",-1);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            String tab = "";
            // Seconds since the epoch, taken modulo Integer.MAX_VALUE so the value fits an int. It
            // serves as both the notification id and the PendingIntent request code, so unrelated
            // pushes usually get separate entries.
            int code = (int)(new Date().getTime()/1000 % Integer.MAX_VALUE);

            String appName = getString(R.string.app_name);


            if(type.equals("message")||type.equals("talkReply")||type.equals("userReply")) {
                tab = "message";
                try {
                    // For message-type pushes the sender's numeric userid becomes the id, so a
                    // second message from user "123" replaces notification 123 instead of
                    // stacking. A non-numeric id keeps the time-based code.
                    code = Integer.parseInt(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(type.equals("interview")){
                tab = "interview";

            }else if(type.equals("applicant")
                    || type.equals("company")
                    || type.equals("talk")){
                tab = type;
            }else{
                if(title.isEmpty()) title = appName;
            }


            notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            //메인 화면으로 가게됨
            Intent redirectIntent = new Intent(this, FCMRedirector.class);
            redirectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
            if(!tab.isEmpty()){
                redirectIntent.putExtra("tab",tab);

                // Only applicant and company taps carry the userid, and only talk taps carry
                // talkIdx; message and interview taps carry just the tab.
                if(type.equals("applicant") || type.equals("company")){
                    redirectIntent.putExtra("userid",id);
                }else if(type.equals("talk")){
                    redirectIntent.putExtra("talkIdx",talkIdx);
                }
            }

            // FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with the same
            // request code, so a replaced message notification opens with the newest extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,code,redirectIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            //이미지 처리
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            // The name encodes the sound and vibration choices, e.g. both on gives
            // "default2_sound_vibe" and both off gives "default2". On Android O and later a
            // channel's sound and vibration settings are fixed once it is created, so each
            // combination needs its own channel.
            String channel = "default2";

            if(isPushSound) channel += "_sound";
            if(isPushVibe) channel += "_vibe";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager1 = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = notificationManager1.getNotificationChannel(channel);
                // An existing channel is reused as is; the settings below apply only when the
                // channel is first created.
                if (notificationChannel == null)
                {
                    notificationChannel = new NotificationChannel(channel,channel,NotificationManager.IMPORTANCE_DEFAULT);
                    if(isPushSound){
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build();
                        notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),audioAttributes);
                    }else {
                        notificationChannel.setSound(null, null);
                    }
                    notificationChannel.enableVibration(isPushVibe);
                    notificationManager1.createNotificationChannel(notificationChannel);
                }
                channel = notificationChannel.getId();
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,channel)
                    .setContentTitle(title).setContentText(message).setNumber(cnt)
                    .setTicker("메세지가 도착했습니다.")
                    .setLargeIcon(bitmap).setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setGroup(getPackageName());
            // These per-notification settings take effect on versions before O, where no channel
            // controls sound and vibration.
            if(isPushVibe) builder.setVibrate(new long[]{1000, 1000});
            if(isPushSound) builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // With rejection on, nothing is posted, but the token refresh below still runs.
            if (!isPushReject) {
                notificationManager.notify(code, builder.build());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The same builder is reposted under id 0 as the group summary. It groups
                    // every notification under the package name, and the summary shows the latest
                    // message's text.
                    builder.setGroupSummary(true);
                    notificationManager.notify(0, builder.build());
                }
            }
            // Reloads the cached TOKEN from preferences when the in-memory value is empty.
            if(AppConfig.TOKEN.isEmpty()){
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
                AppConfig.TOKEN = preferences.getString("TOKEN", "");
            }
        }catch (Exception e){

        }

    }
}
