package com.privafen.app.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;

/**
 * Asks the chat server whether the current user has already exchanged messages with userid. The
 * message popup uses it to tell a first message (which costs dotori) from a reply. Request
 * {action: "chat", actionType: "chatLog", targetid}; reply result "success" with boolean
 * hasChatLog (missing = false).
 */
public class ChatLogLoader extends AsyncTask<Object, Void, String> {
    private final Context context;
    private final String userid;
    private final TaskCallback<ChatLogLoader> listener;

    private boolean success = false;
    private boolean hasChatLog = false;

    public ChatLogLoader(Context context, String userid, TaskCallback<ChatLogLoader> listener) {
        this.context = context;
        this.userid = userid;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            JSONObject data = new JSONObject();
            data.put("action", "chat");
            data.put("actionType", "chatLog");
            data.put("targetid", userid);

            String encryptedData = AesCipher.bytesToHex(new AesCipher(AppConfig.TOKEN).encrypt(data.toString()));

            HttpConnection conn = new HttpConnection(context);
            conn.setUrl("https://app.messenger.example/");
            conn.setCookieSync(".messenger.example");
            conn.setGZip(true);
            conn.addPost("v", encryptedData);
            conn.run();

            return conn.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            JSONObject jObj = new JSONObject(result);
            if (jObj.getString("result").equals("success")) {
                hasChatLog = jObj.optBoolean("hasChatLog", false);
                success = true;
            } else if (jObj.has("errorMsg")) {
                Toast.makeText(context, jObj.getString("errorMsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A null reply (request failed) lands here; the caller then treats the user as new.
            e.printStackTrace();
        }
        // Called on every outcome; check isSuccess before trusting hasChatLog.
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean hasChatLog() {
        return hasChatLog;
    }
}
