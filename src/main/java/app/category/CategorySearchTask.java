/*
 * Searches categories by a text query on the remote service and loads the matches into a
 * CategoryList. doInBackground URL-encodes the query, puts it into a request JSON with actionType
 * search, then encrypts, hex-encodes and posts it. The body string it returns goes to
 * onPostExecute on the UI thread. There a success reply refills categories and sets success, other
 * replies show a toast, and the listener is then called either way.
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

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategorySearchTask extends AsyncTask {
    private final Context context;
    /**
     * A null query makes URLEncoder.encode throw; doInBackground catches that and returns null.
     */
    private final String query;
    private CategoryList categories;
    private final TaskCallback listener;

    private boolean success = false;

    public CategorySearchTask(Context context, String query, CategoryList categories, TaskCallback listener) {
        this.context = context;
        this.query = query;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "category");
            json.put("actionType", "search");
            // The query is URL-encoded as UTF-8 before it goes into the JSON, so "red shoes" is
            // sent as "red+shoes" and non-ASCII letters as percent escapes; the whole JSON is then
            // encrypted.
            json.put("query", URLEncoder.encode(this.query, "UTF-8"));

            AesCipher aesCipher = new AesCipher(AppConfig.TOKEN);
            byte[] v = aesCipher.encrypt(json.toString());
            String _v = AesCipher.bytesToHex(v);

            HttpConnection http = new HttpConnection(context);
            http.setUrl("https://app.sample-service.example/");
            http.setCookieSync(".sample-service.example");
            http.setGZip(true);
            http.addPost("v", _v);

            http.run();

            return http.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only reached after a printed exception; a null result makes the parse below throw and
        // shows the message ending in 1.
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
                    // A caller's list is cleared and refilled in place; with null, a new list is
                    // created and exposed through getCategoryArrayList.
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

        // Reached on success and failure alike, so the listener must check isSuccess.
        if(listener != null) {
            listener.onTaskFinished(this);
        }

    }
}
