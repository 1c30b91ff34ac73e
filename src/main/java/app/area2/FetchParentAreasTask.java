/*
 * Asks the portal server for the parent chain of one area, identified by its idx, and loads the
 * returned areas into an ItemList. The request is encrypted and POSTed on a background thread, and
 * the reply is parsed on the UI thread in onPostExecute. The listener is then told the task
 * finished, whatever the outcome.
 */
package app.area2;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import listing.ItemList;
import listing.ListItem;
import app.task.TaskCallback;

import org.json.JSONObject;

public class FetchParentAreasTask extends AsyncTask {
    private final Context context;                  // 컨텍스트
    private final int idx;                          // 지역 idx
    private ItemList areas;                         // 지역 리스트
    private    final TaskCallback listener;        // 부모로 보내주는 리스너
    private boolean success = false;

    public FetchParentAreasTask(Context context, int idx, ItemList areas, TaskCallback listener){
        this.context    = context;
        this.idx       = idx;

        this.areas      = areas;
        this.listener   = listener;
    }

    /**
     * Takes the idx from the given item, so listItem must not be null.
     */
    public FetchParentAreasTask(Context context, ListItem listItem, ItemList areas, TaskCallback listener){
        this(context, listItem.idx, areas, listener);
    }

    @Override
    protected Object doInBackground(Object[] args){
        try{
            String r = null;

            JSONObject params = new JSONObject();
            params.put("action", "area");
            params.put("actionType", "getParents");
            // idx is sent exactly as given, with no check for negative values.
            params.put("idx", this.idx);
            // The request travels as hex-encoded AesCipher output in POST field v, keyed by
            // AppConfig.TOKEN.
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

            // On "success" the caller's list is cleared and refilled in place, or a new one is
            // created when none was passed. success becomes true only here.
            if(j.getString("result").equals("success")){
                if (areas == null) this.areas = new ItemList();
                else this.areas.clear();
                this.areas.updateFromJson(j.optJSONArray("areas"));

                this.success = true;
            }else{
                // A server msg is shown only for "failure"; error toast 2 covers other results and
                // toast 1 covers exceptions.
                if(j.getString("result").equals("failure") && j.has("msg"))
                    Toast.makeText(this.context, j.getString("msg"), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this.context, "정보를 불러오는 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(this.context, "정보를 불러오는 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        // Called after every outcome; listeners distinguish success through isSuccess().
        if(listener != null) listener.onTaskFinished(this);
    }
}
