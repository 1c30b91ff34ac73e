/*
 * Sends a free-text area search to the portal server and loads the matching areas into an
 * ItemList. doInBackground encrypts and POSTs the query and returns the raw reply. onPostExecute
 * parses it, fills the list on success or shows an error toast, and always notifies the listener
 * last.
 */
package app.area2;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import listing.ItemList;
import app.task.TaskCallback;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SearchAreaTask extends AsyncTask {
    private final Context context;          // 컨텍스트
    private final String query;       // 검색어
    private ItemList areas;                 // 지역 리스트
    private    final TaskCallback listener;        // 부모로 보내주는 리스너
    private boolean success = false;

    public SearchAreaTask(Context context, String q, ItemList areas, TaskCallback listener){
        this.context    = context;
        this.query = q;

        this.areas      = areas;
        this.listener   = listener;
    }

    @Override
    protected Object doInBackground(Object[] args){
        try{
            String r = null;

            JSONObject params = new JSONObject();
            params.put("action", "area");
            params.put("actionType", "search");
            // The query is URL-encoded before being placed in the JSON, so "a b" is sent as "a+b".
            // A null query makes encode throw, and the task then returns null.
            params.put("query", URLEncoder.encode(this.query, "UTF-8"));
            // The request is encrypted with AesCipher keyed by AppConfig.TOKEN and hex-encoded
            // into POST field v.
            String param = AesCipher.bytesToHex(new AesCipher(AppConfig.TOKEN).encrypt(params.toString()));

            HttpConnection con = new HttpConnection(context);
            con.setUrl("https://app.portal.example/");
            con.setCookieSync(".portal.example");
            con.setGZip(true);
            con.addPost("v", param);
            con.run();

            r = con.getResultHtml();

            return r;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return null;
    }

    public ItemList getAreaArrayList(){
        return this.areas;
    }

    public boolean isSuccess(){
        return this.success;
    }

    @Override
    protected void onPostExecute(Object o){
        super.onPostExecute(o);

        try{
            JSONObject j = new JSONObject((String)o);

            // Only a "success" result replaces the list contents, in place when the caller
            // supplied a list.
            if(j.getString("result").equals("success")){
                if (areas == null) this.areas = new ItemList();
                else this.areas.clear();
                this.areas.updateFromJson(j.optJSONArray("areas"));

                this.success = true;
            }else{
                // A "failure" reply with msg shows that text; other results show message 2, and
                // exceptions show message 1.
                if(j.getString("result").equals("failure") && j.has("msg"))
                    Toast.makeText(this.context, j.getString("msg"), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this.context, "정보를 불러오는 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(this.context, "정보를 불러오는 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        // The listener fires even after errors, so it must check isSuccess() first.
        if(listener != null) listener.onTaskFinished(this);
    }
}
