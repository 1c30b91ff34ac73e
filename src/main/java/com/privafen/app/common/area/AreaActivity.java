/*
 * Runs a three-column area picker. It reads the caller's position, a preset area and the
 * shouldSelectChild flag from the launching intent, then fills the first list. A click in the
 * first or second list loads the next depth into the list to its right, and a click in the third
 * list sets the selection. For a preset area, its ancestors are fetched into areaList first, so
 * each column can auto-select the matching row; search results steer the columns the same way. The
 * chosen area, the position and an isDeleted flag are returned through setResult, and resultSent
 * stops finish() from overwriting a result already set.
 */
package com.privafen.app.common.area;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;

import app.area.AreaAdapter;

import app.area2.FetchAreaListTask;
import app.area2.FetchParentAreasTask;
import app.area2.SearchAreaTask;

import listing.ItemList;
import listing.ListItem;

import app.task.TaskCallback;

public class AreaActivity extends Activity {
    
    /**
     * Activity reference handed to the background tasks and toasts.
     */
    private final Context context = AreaActivity.this;

    private TextView titleTv;
    
    private EditText searchEt;
    private Button searchBtn;
    
    private ListView depth1List;
    private ListView depth2List;
    private ListView depth3List;
    
    private TextView selectedAreaTv;
    private Button deleteBtn;
    private Button confirmBtn;
    
    private AreaAdapter depth1Adapter;
    private AreaAdapter depth2Adapter;
    private AreaAdapter depth3Adapter;
    
    /**
     * Slot index echoed back unchanged in every result. It stays 0 when the intent has no
     * "position" extra, and becomes -1 only if the extra exists but cannot be read as an int.
     */
    private int position;
    
    /**
     * Starts as the preset area from the intent and is replaced only by a click in the third list;
     * returned by confirm, delete and finish.
     */
    private ListItem selectedArea;
    /**
     * Ancestor chain or search hits used to decide which row each column auto-clicks after it
     * loads.
     */
    private ItemList areaList;
    
    /**
     * When true, confirm accepts only a depth-2 area; it is also passed to every
     * FetchAreaListTask.
     */
    private boolean shouldSelectChild = false;
    
    /**
     * Set once a result is stored, so the finish() override does not replace it with a second one.
     */
    private boolean resultSent = false;
    
    /**
     * Returns the current area with isDeleted true, so the caller can clear that slot. resultSent
     * is set before finish() so the override leaves this result alone.
     */
    private void deleteArea(){
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("area", selectedArea);
        intent.putExtra("isDeleted", true);
        setResult(RESULT_OK, intent);
        resultSent = true;
        finish();
    }
    
    /**
     * Keeps the activity open with a toast until an area exists and, under shouldSelectChild, that
     * area has depth 2, the level loaded into the third list.
     */
    private void confirmSelection(){
        if(selectedArea == null){
            Toast.makeText(context, "지역을 선택해주세요.", Toast.LENGTH_SHORT).show();
        }else if(shouldSelectChild && selectedArea.depth != 2){
            Toast.makeText(context, "상세 지역을 선택해주세요.", Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.putExtra("area", selectedArea);
            intent.putExtra("isDeleted", false);
            setResult(RESULT_OK, intent);
            resultSent = true;
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);

        initViews();
    }
    
    @Override
    public void finish() {
        // Back or a title tap with a selection still returns it as not deleted. With no selection
        // no result is set, so the caller gets Android's default RESULT_CANCELED.
        if(selectedArea != null && !resultSent){
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.putExtra("area", selectedArea);
            intent.putExtra("isDeleted", false);
            setResult(RESULT_OK, intent);
            resultSent = true;
        }
        super.finish();   
    }
    
    // 지역들을 가져오는 함수
    private void loadAreas(final int depth, int pIdx, final AreaAdapter adapter, final ListView listView){
        // The adapter's own list is handed to the task, and the callback only notifies the
        // adapter, so the loaded rows are read from that same list.
        new FetchAreaListTask(context, depth, pIdx, shouldSelectChild, null, adapter.getAreaArrayList(), new TaskCallback<FetchAreaListTask>() {
            @Override
            public void onTaskFinished(FetchAreaListTask data) {
                int selectPosition = 0;
                if(data.isSuccess()){
                    adapter.notifyDataSetChanged();
                    
                    // Scans areaList from the end, so the later entry wins when several appear in
                    // this column. With no match, or after a failed fetch, row 0 is used.
                    for(int i=areaList.size() -1; i>=0; i--){
                        ListItem item = areaList.get(i);
                        int index = adapter.getAreaArrayList().getIndexByIdx(item.idx);
                        if(index >=0){
                            selectPosition = index;
                            break;
                        }
                    }
                }
                
                // performItemClick fires this list's click listener, which loads the next column,
                // so one load cascades through all three lists. It also fires after a failed fetch
                // if old rows remain, and is skipped only when the column is empty.
                if(adapter.getCount()>0) {
                    listView.smoothScrollToPosition(selectPosition);
                    listView.setSelection(selectPosition);
                    listView.performItemClick(listView.getChildAt(selectPosition), selectPosition, listView.getItemIdAtPosition(selectPosition));
                }
            }
        }).execute();
    }
    
    // 지정된 Area의 상위 Area을 요청하는 함수
    private void updateArea(ListItem area){
        // The preset area's ancestors are added to areaList and sorted, then the cascade restarts
        // from the first column so each level selects its part of the chain. On failure no list is
        // loaded.
        new FetchParentAreasTask(context, area, areaList, new TaskCallback<FetchParentAreasTask>() {
            @Override
            public void onTaskFinished(FetchParentAreasTask data) {
                if(data.isSuccess()){
                    areaList.sort();
                    loadAreas(0, -1, depth1Adapter, depth1List);
                }
            }
        }).execute();
    }
    
    private void initViews(){
        
        // Extras are read before the views are wired, because the delete button's visibility and
        // the first load both depend on selectedArea.
        Intent intent = getIntent();
        if(intent.hasExtra("position")){
            this.position = intent.getIntExtra("position", -1);
        }
        
        if(intent.hasExtra("area")){
            this.selectedArea = (ListItem) intent.getSerializableExtra("area");
        }
        
        if(intent.hasExtra("shouldSelectChild")) {
            this.shouldSelectChild = intent.getBooleanExtra("shouldSelectChild", shouldSelectChild);
        }
        
        this.titleTv = (TextView) findViewById(R.id.title_tv);
        
        this.searchEt = (EditText) findViewById(R.id.search_et);
        this.searchBtn = (Button) findViewById(R.id.search_btn);
        
        this.depth1List = (ListView) findViewById(R.id.depth_1_lv);
        this.depth2List = (ListView) findViewById(R.id.depth_2_lv);
        this.depth3List = (ListView) findViewById(R.id.depth_3_lv);
        
        this.selectedAreaTv = (TextView) findViewById(R.id.area_tv);
        this.deleteBtn = (Button) findViewById(R.id.delete_btn);
        this.confirmBtn = (Button) findViewById(R.id.confirm_btn);

        // Going through finish() means a current selection is still returned when the title is
        // tapped.
        this.titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        
        this.searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {       
            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
                
                boolean handled = false;
                // Only the keyboard's search action is consumed; any other action returns false so
                // default handling continues.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    searchArea();
                    handled = true;
                }
                return handled;
            }
        });
        
        this.searchBtn.setOnClickListener(new View.OnClickListener() {     
            @Override
            public void onClick(View v) {
                searchArea();
            }
        });
        
        this.depth1Adapter = new AreaAdapter(context, null);
        this.depth1List.setAdapter(this.depth1Adapter);
        this.depth1List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight is set before the async load, so the clicked row shows as chosen
                // while the second column refills.
                depth1Adapter.setSelectedPosition(position);
                Object itemObj = parent.getItemAtPosition(position);
                if(itemObj != null && itemObj instanceof ListItem) {
                    ListItem item = (ListItem) itemObj;
                    loadAreas(1, item.idx, depth2Adapter, depth2List);
                }
            }
        });
        
        this.depth2Adapter = new AreaAdapter(context, null);
        this.depth2List.setAdapter(this.depth2Adapter);
        this.depth2List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                depth2Adapter.setSelectedPosition(position);
                Object itemObj = parent.getItemAtPosition(position);
                if(itemObj != null && itemObj instanceof ListItem) {
                    ListItem item = (ListItem) itemObj;
                    loadAreas(2, item.idx, depth3Adapter, depth3List);
                }
            }
        });
        
        this.depth3Adapter = new AreaAdapter(context, null);
        this.depth3List.setAdapter(this.depth3Adapter);
        this.depth3List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A third-column click only records and shows the area; the activity stays open
                // until confirm, delete, back or a title tap.
                depth3Adapter.setSelectedPosition(position);
                
                Object itemObj = parent.getItemAtPosition(position);
                if(itemObj != null && itemObj instanceof ListItem) {
                    ListItem item = (ListItem) itemObj;
                    selectedArea = item;
                    showSelectedArea();
                }
            }
        });
        
        // The delete button appears only when the caller passed an existing area to remove.
        if(this.selectedArea != null && this.selectedArea instanceof ListItem){
            this.deleteBtn.setVisibility(View.VISIBLE);
        }else{
            this.deleteBtn.setVisibility(View.GONE);
        }
        
        this.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteArea();
            }
        });
        
        this.confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        
        // Must exist before updateArea or loadAreas runs, because both callbacks read it.
        this.areaList = new ItemList();
        
        // A preset area goes through the ancestor fetch; otherwise the top level is loaded with no
        // parent (-1).
        if(this.selectedArea != null){
            updateArea(selectedArea);
        }else{
            loadAreas(0, -1, depth1Adapter, depth1List);
        }
    }
    
    private void searchArea() {
        // A blank or whitespace-only query shows a toast and returns focus to the field instead of
        // searching.
        if (searchEt.getText().toString().trim().length()==0) {
            Toast.makeText(context, "검색어를 입력해주세요.", Toast.LENGTH_SHORT).show();
            searchEt.requestFocus();
        } else {
            final String searchWord = searchEt.getText().toString().trim();

            // Hits are added to areaList, sorted, and the cascade restarts from the first column,
            // so the lists jump to the matched area.
            new SearchAreaTask(context, searchWord, areaList, new TaskCallback<SearchAreaTask>() {
                @Override
                public void onTaskFinished(SearchAreaTask data) {
                    if(data.isSuccess()){
                        areaList.sort();
                        loadAreas(0, -1, depth1Adapter, depth1List);
                    }
                }
            }).execute();
        }
    }
    
    /**
     * Shows the area's visibleName, or clears the label when there is no selection.
     */
    private void showSelectedArea() {
        if(this.selectedArea == null){
            this.selectedAreaTv.setText("");
        }else{
            this.selectedAreaTv.setText(selectedArea.visibleName);
        }
    }
}
