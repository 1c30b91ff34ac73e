/*
 * Fetches the child areas for a depth and parent from the portal server on a background thread,
 * then loads the reply into an ItemList on the UI thread. doInBackground builds a JSON request,
 * encrypts it, POSTs it and returns the raw reply text. onPostExecute parses that reply, fills the
 * list and sets the success flag. It then notifies the listener, which reads the results through
 * getAreaArrayList and isSuccess.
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
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class FetchAreaListTask extends AsyncTask {
    private final Context context;                  // 컨텍스트
    private final ItemList selectedAreas;          // 선택된 지역들
    private final boolean shouldSelectChild;       // 하위 지역을 선택하여야하는지 여부
    private final TaskCallback listener;        // 부모로 보내주는 리스너
    private final int depth;                       // 뎁스
    private final int pIdx;                        // 부모 idx
    private ItemList areas;                         // 지역 목록
    private boolean success = false;

    public FetchAreaListTask(Context context, int depth, int pIdx, boolean shouldSelectChild, ItemList selectedAreas, ItemList areas, TaskCallback listener){
        this.context            = context;
        this.depth              = depth;
        this.pIdx               = pIdx;
        this.shouldSelectChild  = shouldSelectChild;
        this.selectedAreas      = selectedAreas;
        this.areas              = areas;
        this.listener           = listener;
    }

    @Override
    protected Object doInBackground(Object[] args){
        try{
            String r = null;

            JSONObject params = new JSONObject();
            params.put("action", "area");
            params.put("actionType", "list");
            params.put("shouldSelectChild", this.shouldSelectChild);
            // A negative depth or pIdx means "not given", so the key is left out. For example,
            // depth -1 sends no depth at all.
            if(this.depth >= 0) params.put("depth", this.depth);
            if(this.pIdx >= 0) params.put("pIdx", this.pIdx);
            // Selected area idx values are joined with commas and null entries are skipped, so
            // areas 3, null, 7 send "3,7". A null or empty selection sends no idx key.
            if(this.selectedAreas != null && this.selectedAreas.size() > 0){
                ArrayList<Integer> ids = new ArrayList<Integer>();
                for(int i=0;i<selectedAreas.size();i++){
                    if(this.selectedAreas.get(i) == null) continue;
                    ids.add(this.selectedAreas.get(i).idx);
                }
                params.put("idx", StringUtils.join(ids, ","));
            }
            // The whole JSON text is encrypted with AesCipher keyed by AppConfig.TOKEN and
            // hex-encoded. The server receives it as the single POST field v.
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

            // Only result "success" loads data. A list passed in by the caller is cleared and
            // refilled in place, so the caller's reference sees the new items. A new list is made
            // only when none was given.
            if(j.getString("result").equals("success")){
                if (areas == null) this.areas = new ItemList();
                else this.areas.clear();
                this.areas.updateFromJson(j.optJSONArray("areas"));
                this.success = true;
            }else{
                // A "failure" reply that carries msg shows the server's own text. Any other result
                // shows the generic message ending in 2, while a parse or missing-key exception
                // shows the one ending in 1.
                if(j.getString("result").equals("failure") && j.has("msg"))
                    Toast.makeText(this.context, j.getString("msg"), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this.context, "정보를 불러오는 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(this.context, "정보를 불러오는 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        // The listener runs on every path, success or not, so it should check isSuccess() before
        // trusting getAreaArrayList().
        if(listener != null) listener.onTaskFinished(this);
    }
}
