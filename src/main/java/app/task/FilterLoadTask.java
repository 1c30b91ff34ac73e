/*
 * Loads area and category filter lists for a given type and fills list objects that the caller may
 * supply. doInBackground sends an encrypted getFilter request. On result "success", onPostExecute
 * empties or creates each list and refills it from the "areas" and "categories" arrays, then sets
 * success. The listener is always called afterwards and reads the lists through the getters. Those
 * return the same instances that were passed in when they were non-null.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.task.TaskCallback;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.config.AppConfig;
import app.category.model.CategoryList;
import listing.ItemList;

import org.json.JSONObject;

public class FilterLoadTask extends AsyncTask {
    /**
     * This field is not final because onPostExecute replaces it with a new ItemList when the
     * constructor got null. The same holds for categoryList.
     */
    private ItemList areaList;
    private CategoryList categoryList;
    private final Context context;
    private final TaskCallback listener;
    private final String targetId;
    private boolean success;

    public FilterLoadTask(Context context, String targetId, ItemList areaList, CategoryList categoryList, TaskCallback listener) {
        this.success = false;
        this.context = context;
        this.targetId = targetId;
        this.areaList = areaList;
        this.categoryList = categoryList;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(final Object[] array) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "user");
            jsonObject.put("actionType", "getFilter");
            // The constructor's targetId value is sent as the request's "type" field.
            jsonObject.put("type", this.targetId);
            final String bytesToHex = AesCipher.bytesToHex(new AesCipher(AppConfig.TOKEN).encrypt(jsonObject.toString()));
            final HttpConnection httpConnection = new HttpConnection(this.context);
            httpConnection.setUrl("https://app.portal.example/");
            httpConnection.setCookieSync(".portal.example");
            httpConnection.setGZip(true);
            httpConnection.addPost("v", bytesToHex);
            httpConnection.run();
            return httpConnection.getResultHtml();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public ItemList getAreaArrayList() {
        return this.areaList;
    }

    public CategoryList getCategoryArrayList() {
        return this.categoryList;
    }

    public boolean isSuccess() {
        return this.success;
    }

    @Override
    protected void onPostExecute(final Object o) {
        super.onPostExecute(o);
        try {
            final JSONObject jsonObject = new JSONObject(o.toString());
            if (jsonObject.getString("result").equals("success")) {
                // A passed-in list is cleared and refilled in place, so any other holder of that
                // reference sees the new items. A null list is replaced by a fresh one, which only
                // the getter exposes.
                if (this.areaList == null) {
                    this.areaList = new ItemList();
                } else {
                    this.areaList.clearValue();
                }
                // optJSONArray gives null when "areas" is absent or not an array, and
                // updateFromJson receives that null as is.
                this.areaList.updateFromJson(jsonObject.optJSONArray("areas"));
                if (this.categoryList == null) {
                    this.categoryList = new CategoryList();
                } else {
                    this.categoryList.clearValue();
                }
                this.categoryList.updateFromJson(jsonObject.optJSONArray("categories"));
                this.success = true;
            } else if (jsonObject.has("msg")) {
                Toast.makeText(this.context, jsonObject.getString("msg"), 0).show();
            } else {
                Toast.makeText(this.context, "지역, 분야 필터를 불러오는 중 오류가 발생하였습니다.2", 0).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this.context, "지역, 분야 필터를 불러오는 중 오류가 발생하였습니다.1", 0).show();
        }
        final TaskCallback listener = this.listener;
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
