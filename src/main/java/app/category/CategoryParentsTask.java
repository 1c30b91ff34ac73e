/*
 * Asks the remote service for the parent categories of one category and loads them into a
 * CategoryList. doInBackground sends actionType getParents with the stored idx, encrypted with an
 * AesCipher made from AppConfig.TOKEN, hex-encoded and posted as field v. onPostExecute parses the
 * returned body on the UI thread and refills categories or shows a toast. It then hands the task
 * to the listener, which reads isSuccess and getCategoryArrayList.
 */
package app.category;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.category.model.Category;
import app.category.model.CategoryList;
import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryParentsTask  extends AsyncTask {
    private final Context context;
    /**
     * Sent unchanged with no range check, so a negative value is posted as is.
     */
    private final int idx;
    private CategoryList categories;
    private final TaskCallback listener;

    private boolean success = false;

    public CategoryParentsTask(Context context, Category category, CategoryList categories, TaskCallback listener) {
        // Reads category.idx straight away, so a null category throws here, before the task can
        // run.
        this(context, category.idx, categories, listener);
    }

    public CategoryParentsTask(Context context, int idx, CategoryList categories, TaskCallback listener) {
        this.context = context;
        this.idx = idx;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "category");
            json.put("actionType", "getParents");
            json.put("idx", idx);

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

        // Reached only after an exception in the request was printed; the null result then makes
        // the parse in onPostExecute throw.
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
            // The comparison is exact and case-sensitive, so only the literal success refills the
            // list.
            if(json.getString("result").equals("success")) {
                if(categories == null) {
                    categories = new CategoryList();
                } else {
                    // An existing list is cleared first, so stale entries from an earlier call do
                    // not remain next to the new parents.
                    categories.clear();
                }

                arrayJson = json.optJSONArray("categories");

                categories.updateFromJson(arrayJson);

                // Set last, so an exception inside updateFromJson leaves it false.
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

        // Runs after the catch, so failures reach the listener too.
        if(listener != null) {
            listener.onTaskFinished(this);
        }

    }
}
