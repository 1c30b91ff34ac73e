/*
 * Fetches the full category set from the remote service in the background and loads it into a
 * CategoryList on the UI thread. doInBackground builds a request JSON with actionType all,
 * encrypts it with an AesCipher made from AppConfig.TOKEN, hex-encodes it and posts it as field v.
 * The response body string it returns is the result handed to onPostExecute. onPostExecute parses
 * that reply, fills categories and sets success, then notifies the listener whether or not loading
 * worked.
 */
package app.category;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.category.model.CategoryList;
import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryAllTask extends AsyncTask {
    private final Context context;
    /**
     * Not final: onPostExecute replaces it with a new list when null was passed in, so callers
     * should read the result through getCategoryArrayList rather than their own reference.
     */
    private CategoryList categories;
    private final TaskCallback listener;

    /**
     * Stays false on every failure path; it is set only after the list has been refilled without
     * an exception.
     */
    private boolean success = false;

    public CategoryAllTask(Context _context, CategoryList _categories, TaskCallback _listener) {
        context = _context;
        categories = _categories;
        listener = _listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "category");
            json.put("actionType", "all");

            AesCipher aesCipher = new AesCipher(AppConfig.TOKEN);
            byte[] v = aesCipher.encrypt(json.toString());
            String _v = AesCipher.bytesToHex(v);

            HttpConnection http = new HttpConnection(context);
            http.setUrl("https://app.sample-service.example/");
            http.setCookieSync(".sample-service.example");
            http.setGZip(true);
            http.addPost("v", _v);

            http.run();

            // Any exception above is printed and null is returned below instead; onPostExecute
            // then fails to parse that null and shows the message ending in 1.
            return http.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public CategoryList getCategoryArrayList() {
        return categories;
    }

    public boolean isSuccess() {
        return this.success;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        try {
            JSONObject json = new JSONObject((String)result);
            JSONArray arrayJson;
            if(json.getString("result").equals("success")) {
                if(categories == null) {
                    categories = new CategoryList();
                } else {
                    // A list supplied by the caller is emptied and refilled in place, so the
                    // caller's own reference sees the new contents.
                    categories.clear();
                }

                arrayJson = json.optJSONArray("categories");

                categories.updateFromJson(arrayJson);

                this.success = true;
            } else if(json.getString("result").equals("failure") && json.has("msg")) {
                Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "정보를 불러오는 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "정보를 불러오는 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        // Sits after the catch, so the listener also hears about failures and must check
        // isSuccess.
        if(listener != null) {
            listener.onTaskFinished(this);
        }

    }
}
