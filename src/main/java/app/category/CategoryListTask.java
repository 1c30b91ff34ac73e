/*
 * Requests categories filtered by depth, parent and a current selection, and loads the reply into
 * a CategoryList. The constructor fixes every filter. doInBackground turns them into a request
 * JSON with actionType list, adding only the filters that are set, then encrypts it, hex-encodes
 * it and posts it. onPostExecute runs on the UI thread with the body string, refills categories on
 * a success reply or shows a toast, and then calls the listener, which reads isSuccess and
 * getCategoryArrayList.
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
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListTask extends AsyncTask {
    private final Context context;
    /**
     * A negative value means no parent filter; depth follows the same rule.
     */
    private final int parentIdx;
    /**
     * Only read here: the idx of each non-null entry is sent, and the list itself is never
     * changed.
     */
    private final CategoryList selectedCategories;
    private CategoryList categories;
    private final TaskCallback listener;
    /**
     * Unlike depth, pIdx and idx, this flag is sent on every request.
     */
    private final boolean shouldSelectChild;
    private final int depth;

    private boolean success = false;

    public CategoryListTask(Context context, int depth, int parentIdx, boolean shouldSelectChild, CategoryList selectedCategories, CategoryList categories, TaskCallback listener) {
        this.context = context;
        this.depth = depth;
        this.parentIdx = parentIdx;
        this.shouldSelectChild = shouldSelectChild;
        this.selectedCategories = selectedCategories;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "category");
            json.put("actionType", "list");
            json.put("shouldSelectChild", shouldSelectChild);

            // Depth 0 is still sent; only negative values such as -1 leave the key out.
            if(depth >= 0) {
                json.put("depth", depth);
            }

            if(parentIdx >= 0) {
                json.put("pIdx", parentIdx);
            }

            // The idx key is added only when the selection has at least one slot. Null slots are
            // skipped, so entries with idx 3, null and 7 send "3,7".
            if(selectedCategories != null && selectedCategories.size() > 0) {
                List<Integer> list = new ArrayList<Integer>();

                for(int i=0; i<selectedCategories.size(); i++) {
                    if(selectedCategories.get(i) != null) {
                        list.add(selectedCategories.get(i).idx);
                    }
                }

                // If every slot was null, the joined list is empty but the key is still sent.
                json.put("idx", StringUtils.join(list, ","));
            }

            AesCipher aesCipher = new AesCipher(AppConfig.TOKEN);
            byte[] v = aesCipher.encrypt(json.toString());
            String _v = AesCipher.bytesToHex(v);

            HttpConnection http = new HttpConnection(context);
            http.setUrl("https://app.sample-service.example/");
            http.setCookieSync(".sample-service.example");
            http.setGZip(true);
            http.addPost("v", _v);

            http.run();

            // On any exception above, the trace is printed and null is returned below;
            // onPostExecute turns that into the toast ending in 1.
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
                    // A caller's list is cleared and refilled in place rather than swapped, so
                    // references held elsewhere stay current.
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

        // Called after both the success and the error paths, so the callback must test isSuccess
        // before using the list.
        if(listener != null) {
            listener.onTaskFinished(this);
        }

    }
}
