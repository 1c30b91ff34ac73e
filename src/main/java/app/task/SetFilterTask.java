/*
 * Saves the chosen area and category filters on the server under the given type. doInBackground
 * turns each filter into JSON text, URL-encodes it and places it in the request, then encrypts the
 * request with AesCipher under AppConfig.TOKEN, hex-encodes it and posts it as "v". onPostExecute
 * sets success on a "success" reply, shows a toast otherwise, and then calls the listener. The
 * filter objects passed in are kept and handed back unchanged by the getters, so the caller can
 * read what was sent from onTaskFinished.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

import app.task.TaskCallback;
import app.category.model.CategoryList;
import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import listing.ItemList;

//선택한 지역, 분야 필터를 서버에 저장한다.
//필터는 JSON으로 만든 후 URL 인코딩하여 전송한다.
public class SetFilterTask extends AsyncTask {

    private final Context context;
    private final String type;

    /**
     * Both filters are dereferenced unconditionally in doInBackground, so a null filter throws
     * there and the task ends with a null result.
     */
    private final ItemList areaFilter;
    private final CategoryList categoryFilter;

    private final TaskCallback listener;
    private boolean success = false;

    public SetFilterTask(Context context, String type, ItemList areaFilter, CategoryList categoryFilter, TaskCallback listener) {
        this.context = context;
        this.type = type;
        this.areaFilter = areaFilter;
        this.categoryFilter = categoryFilter;

        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            JSONObject postDataJsonObj = new JSONObject();
            postDataJsonObj.put("action", "user");
            postDataJsonObj.put("actionType", "setFilter");
            postDataJsonObj.put("type", type);
            // Each filter travels as URL-encoded JSON text nested inside the outer JSON, not as a
            // JSON object.
            postDataJsonObj.put("areas", URLEncoder.encode(areaFilter.toJson().toString(), "UTF-8"));
            postDataJsonObj.put("categories", URLEncoder.encode(categoryFilter.toJson(true).toString(), "UTF-8"));


            String postData = "";
            AesCipher aesCipher = new AesCipher(AppConfig.TOKEN);
            byte[] encodedData = aesCipher.encrypt(postDataJsonObj.toString());

            // Hex text carries the encrypted bytes as a plain form value.
            postData = AesCipher.bytesToHex(encodedData);

            HttpConnection httpConnection = new HttpConnection(context);
            httpConnection.setUrl("https://app.service.example/");
            httpConnection.setCookieSync(".service.example");
            httpConnection.setGZip(true);

            httpConnection.addPost("v", postData);

            httpConnection.run();

            // Returns the raw body; any exception above, including a null filter, leads to null
            // instead.
            return httpConnection.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the same object given to the constructor; the task never changes it.
     */
    public ItemList getAreaArrayList() {
        return areaFilter;
    }

    public CategoryList getCategoryArrayList() {
        return categoryFilter;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        try {
            // A null result throws on toString and takes the catch path with the "1" message.
            JSONObject jsonObject = new JSONObject(result.toString());

            if (jsonObject.getString("result").equals("success")) {
                success = true;
            } else {
                // The server's "msg" is shown when present, otherwise the fixed text ending in
                // "2".
                if (jsonObject.has("msg"))
                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, "지역, 분야 필터를 저장하는 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "지역, 분야 필터를 저장하는 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        // Called on every path, so success must be checked through isSuccess.
        if (listener != null)
            listener.onTaskFinished(this);
    }
}
