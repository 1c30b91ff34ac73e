/*
 * Fetches a list of users that match the given filters and options, and merges them into a
 * UserList. doInBackground builds the request from the constructor arguments, adding optional
 * fields only when they are set. It then encrypts the request with AesCipher under
 * AppConfig.TOKEN, hex-encodes it and posts it as "v". onPostExecute feeds the "users" array into
 * the supplied UserList, or into a new one if none was given, records how many entries arrived,
 * and always calls the listener. Passing an existing UserList lets repeated calls keep filling the
 * same list, which getUserArrayList returns.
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
import app.model.UserList;
import org.apache.commons.lang3.StringUtils;
import listing.ItemList;

//조건에 맞는 사용자 목록을 서버에서 가져오는 class
public class UserListTask extends AsyncTask {

    private final Context context;
    private final String type;
    private final boolean isGosu;
    private boolean isExpress;
    private final ItemList areaFilter;
    private final CategoryList categoryFilter;
    private final String order;
    private final String lastUpdateDate;
    private final String lastLoginDate;
    private boolean isBookmark;
    private boolean isInterview;
    private boolean isForceSafeMode;

    private final String status;
    private final String distance;

    private final TaskCallback listener;
    private boolean success = false;
    /**
     * Holds the list given by the caller; it is only created here when the caller passed null and
     * the reply succeeds.
     */
    private UserList userList;
    /**
     * Number of users in the latest reply alone, not the size of the whole list.
     */
    private int listCnt = 0;


    public UserListTask(Context context, String type, ItemList areaFilter, CategoryList categoryFilter, boolean isGosu, String order, String lastUpdateDate, String lastLoginDate, boolean isBookmark, boolean isInterview, boolean isExpress, boolean isForceSafeMode, String status, String distance, UserList userList, TaskCallback listener) {
        this.context = context;
        this.type = type;
        this.areaFilter = areaFilter;
        this.categoryFilter = categoryFilter;
        this.isGosu = isGosu;
        this.order = order;
        this.lastUpdateDate = lastUpdateDate;
        this.lastLoginDate = lastLoginDate;
        this.isBookmark = isBookmark;
        this.isInterview = isInterview;
        this.isExpress = isExpress;
        this.isForceSafeMode = isForceSafeMode;
        this.status = status;
        this.distance = distance;
        this.userList = userList;

        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            JSONObject postDataJsonObj = new JSONObject();
            postDataJsonObj.put("action", "user");
            postDataJsonObj.put("actionType", "list");
            postDataJsonObj.put("type", type);
            postDataJsonObj.put("isGosu", isGosu);

            // Area and category filters are optional here; when present each is sent as
            // URL-encoded JSON text.
            if (areaFilter != null)
                postDataJsonObj.put("areas", URLEncoder.encode(areaFilter.toJson().toString(), "UTF-8"));

            if (categoryFilter != null)
                postDataJsonObj.put("categories", URLEncoder.encode(categoryFilter.toJson(true).toString(), "UTF-8"));

            // order and the two date strings are left out only when null; an empty string is still
            // sent.
            if (order != null)
                postDataJsonObj.put("order", order);

            if (lastUpdateDate != null)
                postDataJsonObj.put("lastUpdateDate", lastUpdateDate);

            if (lastLoginDate != null)
                postDataJsonObj.put("lastLoginDate", lastLoginDate);

            // The four boolean flags are always sent, whether true or false.
            postDataJsonObj.put("isBookmark", isBookmark);

            postDataJsonObj.put("isInterview", isInterview);

            postDataJsonObj.put("isExpress", isExpress);

            postDataJsonObj.put("isForceSafeMode", isForceSafeMode);

            // status and distance are left out when null or empty, since StringUtils.isEmpty
            // covers both cases.
            if (!StringUtils.isEmpty(status))
                postDataJsonObj.put("status", status);

            if (!StringUtils.isEmpty(distance))
                postDataJsonObj.put("distance", distance);


            String postData = "";
            AesCipher aesCipher = new AesCipher(AppConfig.TOKEN);
            byte[] encodedData = aesCipher.encrypt(postDataJsonObj.toString());

            // Hex text carries the encrypted request in the form field.
            postData = AesCipher.bytesToHex(encodedData);

            HttpConnection httpConnection = new HttpConnection(context);
            httpConnection.setUrl("https://app.service.example/");
            httpConnection.setCookieSync(".service.example");
            httpConnection.setGZip(true);

            httpConnection.addPost("v", postData);

            httpConnection.run();

            // Returns the raw body; any exception above leaves the task returning null.
            return httpConnection.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getListCnt() {
        return listCnt;
    }

    public UserList getUserArrayList() {
        return userList;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        try {
            // A null result throws on toString and ends in the catch with the "1" message.
            JSONObject jsonObject = new JSONObject(result.toString());

            if (jsonObject.getString("result").equals("success")) {
                if (userList == null)
                    userList = new UserList();

                // The existing list is updated in place, so a list passed in by the caller is
                // changed by this task.
                userList.updateFromJson(jsonObject.optJSONArray("users"));

                // Counts only this reply's entries; for example, a list that already held 20 users
                // and gets 10 more yields listCnt 10. If the reply has no "users" array this
                // throws, success stays false and the catch shows the "1" message.
                listCnt = jsonObject.optJSONArray("users").length();
                success = true;
            } else {
                // Failure replies show the server's "msg" when present, else the fixed text ending
                // in "2".
                if (jsonObject.has("msg"))
                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, "목록을 가져오는 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "목록을 가져오는 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        // Called after success and failure alike, so the listener must check isSuccess before
        // reading the list or the count.
        if (listener != null)
            listener.onTaskFinished(this);
    }
}
