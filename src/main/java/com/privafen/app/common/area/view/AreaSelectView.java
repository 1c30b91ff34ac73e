/*
 * Shows three cascading spinners that pick an area at depths 0, 1 and 2, plus an optional action
 * button. updateUI either fetches a preset area's ancestors into areaList and then loads depth 0,
 * or loads depth 0 fresh. Each spinner's selection listener loads the next depth, and the depth-2
 * listener records the chosen area. While the chain resolves, areaList steers which row each level
 * selects; it is cleared once a real depth-2 item is picked. With shouldSelectChild, every level
 * starts with a hint row.
 */
package com.privafen.app.common.area.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.privafen.app.R;

import app.area.SpinnerAreaAdapter;

import app.config.AreaStyleable;

import app.area2.FetchAreaListTask;
import app.area2.FetchParentAreasTask;

import listing.ItemList;
import listing.ListItem;

import app.task.TaskCallback;

public class AreaSelectView extends LinearLayout {

    private Spinner depth0Spinner;
    private Spinner depth1Spinner;
    private Spinner depth2Spinner;
    
    private Button actionBtn;
    
    private SpinnerAreaAdapter depth0Adapter;
    private SpinnerAreaAdapter depth1Adapter;
    private SpinnerAreaAdapter depth2Adapter;
    
    /**
     * Set by setArea and replaced only by depth-2 selections; it becomes null when the depth-2
     * hint row is chosen.
     */
    private ListItem area;
    /**
     * Ancestor chain of the preset area, used to pick each level's row while loading.
     */
    private ItemList areaList;
    
    /**
     * When true, a hint row is placed at index 0 of each level. A child whose parent is a hint row
     * (idx -1) gets only its hint row and is not fetched.
     */
    private boolean shouldSelectChild = true;
    /**
     * When true, a spinner holding one row or none is made INVISIBLE, which keeps its layout
     * space.
     */
    private boolean hideEmptyChild = false;

    /**
     * Default layout, replaceable through a styled attribute read before initViews.
     */
    private int layoutId = R.layout.view_area_select;
    
    // 지역들을 가져오는 함수
    private void loadChildAreas(final int depth, int pIdx, final SpinnerAreaAdapter adapter, final Spinner spinner) {

        // The parent is a hint row, so no fetch happens. For example, choosing the depth-1 hint
        // fills depth 2 with its hint only; that spinner's listener then sets area to null.
        if (shouldSelectChild && depth > 0 && pIdx == -1) {
            adapter.getAreaArrayList().clear();
            ListItem areaItem = new ListItem();
            areaItem.setHintValue(depth);
            adapter.getAreaArrayList().add(areaItem);

            adapter.notifyDataSetChanged();
            spinner.setSelection(0);
            // The listener is called directly because setSelection(0) on a spinner already at 0
            // reports no change, and without this call the reset would not reach the next level.
            spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getChildAt(0), 0, spinner.getItemIdAtPosition(0));
            if(hideEmptyChild && adapter.getCount() <= 1) {
                spinner.setVisibility(View.INVISIBLE);
            }else {
                spinner.setVisibility(View.VISIBLE);
            }
        } else {
            
            // Without shouldSelectChild, a pIdx of -1 is still fetched, which at depth 0 loads the
            // top level.
            new FetchAreaListTask(getContext(), depth, pIdx, shouldSelectChild, null, adapter
                    .getAreaArrayList(), new TaskCallback<FetchAreaListTask>() {
                
                @Override
                public void onTaskFinished(FetchAreaListTask data) {
                    int selectPosition = 0;
                    if(data.isSuccess()){
                        if(shouldSelectChild) {
                            ListItem areaItem = new ListItem();
                            areaItem.setHintValue(depth);
                            // The hint row is inserted after the fetch, which shifts fetched rows
                            // down by one; getIndexByIdx runs afterwards, so the indices match the
                            // shifted list.
                            adapter.getAreaArrayList().add(0, areaItem);
                        }
                        
                        adapter.notifyDataSetChanged();
        
                        // The later areaList entry wins when several match. With no match the
                        // result is row 0, which is the hint row under shouldSelectChild, so the
                        // levels below reset to hints.
                        for (int i = areaList.size()-1; i >= 0; i--) {
                            ListItem item = areaList.get(i);
                            int index = adapter.getAreaArrayList().getIndexByIdx(
                                    item.idx);
        
                            if (index >= 0) {
                                selectPosition = index;
                                break;
                            }
                        }
                    }
                    
                    if(adapter.getCount()>0) {
                        // A spinner already at the target position reports no change, so the
                        // listener is called directly to keep the next spinner loading. Otherwise
                        // (also on its first fill) the spinner reports the selection itself, once.
                        boolean unchanged = spinner.getSelectedItemPosition() == selectPosition;
                        spinner.setSelection(selectPosition);
                        spinner.performItemClick(spinner.getChildAt(selectPosition), selectPosition, spinner.getItemIdAtPosition(selectPosition));
                        if(unchanged) {
                            spinner
                            .getOnItemSelectedListener()
                            .onItemSelected(
                                    spinner,
                                    spinner.getChildAt(selectPosition),
                                    selectPosition,
                                    spinner.getItemIdAtPosition(selectPosition));
                        }
                    }
                    
                    // The count includes the hint row, so a level with the hint and nothing else
                    // is hidden. Without shouldSelectChild, a level with a single real area is
                    // hidden too.
                    if(hideEmptyChild && adapter.getCount() <= 1) {
                        spinner.setVisibility(View.INVISIBLE);
                    }else {
                        spinner.setVisibility(View.VISIBLE);
                    }
                }
            }).execute();
        }
    }

    // 지정된 Area의 상위 Area을 요청하는 함수
    private void updateArea(ListItem area) {

        // On failure nothing is loaded and every spinner stays empty.
        new FetchParentAreasTask(getContext(), area, areaList, new TaskCallback<FetchParentAreasTask>() {
            @Override
            public void onTaskFinished(FetchParentAreasTask data) {
                if(data.isSuccess()){
                    areaList.sort();
                    loadChildAreas(0, -1, depth0Adapter, depth0Spinner);
                }
            }
        }).execute();
    }
    
    private void initViews(){
        
        // The layout is inflated directly into this LinearLayout, so the spinners become its
        // children.
        final View view = View.inflate(getContext(), this.layoutId, this);

        this.depth0Spinner = (Spinner) view.findViewById(R.id.area_depth_0_sp);
        this.depth1Spinner = (Spinner) view.findViewById(R.id.area_depth_1_sp);
        this.depth2Spinner = (Spinner) view.findViewById(R.id.area_depth_2_sp);
        
        this.actionBtn = (Button) view.findViewById(R.id.action_btn);

        this.depth0Adapter = new SpinnerAreaAdapter(getContext(), null);
        this.depth0Spinner.setAdapter(this.depth0Adapter);
        this.depth0Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {

                // The hint row also triggers the next level; with idx -1 and shouldSelectChild,
                // that level resets to its hint without a fetch.
                Object itemObj = parent.getItemAtPosition(position);
                if (itemObj != null && itemObj instanceof ListItem) {
                    ListItem item = (ListItem) itemObj;
                    loadChildAreas(1, item.idx, depth1Adapter,
                            depth1Spinner);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        this.depth1Adapter = new SpinnerAreaAdapter(getContext(), null);
        this.depth1Spinner.setAdapter(this.depth1Adapter);
        this.depth1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {

                Object itemObj = parent.getItemAtPosition(position);
                if (itemObj != null && itemObj instanceof ListItem) {
                    ListItem item = (ListItem) itemObj;
                    loadChildAreas(2, item.idx, depth2Adapter,
                            depth2Spinner);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        this.depth2Adapter = new SpinnerAreaAdapter(getContext(), null);
        this.depth2Spinner.setAdapter(this.depth2Adapter);
        this.depth2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                    int position, long id) {

                Object itemObj = parent.getItemAtPosition(position);
                if (itemObj != null && itemObj instanceof ListItem) {
                    ListItem item = (ListItem) itemObj;
                    // Clearing areaList on a real pick stops later loads from steering back to the
                    // preset chain; a hint pick leaves no area.
                    if (item.idx != -1) {
                        area = item;
                        areaList.clear();
                    } else {
                        area = null;
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        
        // Created inside initViews so it exists before any constructor caller can reach setArea or
        // updateUI.
        this.areaList = new ItemList();
    }
    
    /**
     * May still return the preset area before the spinners resolve, or null after the depth-2 hint
     * is chosen.
     */
    public ListItem getArea() {
        return this.area;
    }
    
    /**
     * Starts an async load right away, so shouldSelectChild and hideEmptyChild must already be
     * set.
     */
    public void setArea(ListItem area) {
        this.area = area;
        updateUI();
    }
    
    public AreaSelectView(Context context) {
        super(context);
        initViews();
    }
    
    public AreaSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout id is read from the first attribute of the styleable; it falls back to the
        // default view_area_select when absent.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, AreaStyleable.AreaSelectView);
        this.layoutId = arr.getResourceId(0, this.layoutId);
        initViews();
    }
    
    public AreaSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray arr = getContext().obtainStyledAttributes(attrs, AreaStyleable.AreaSelectView);
        this.layoutId = arr.getResourceId(0, this.layoutId);
        initViews();
    }
    
    public AreaSelectView(Context context, AttributeSet attrs, 
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray arr = getContext().obtainStyledAttributes(attrs, AreaStyleable.AreaSelectView);
        this.layoutId = arr.getResourceId(0, this.layoutId);
        initViews();
    }
    
    /**
     * Shows the button; a later call replaces both the label and the listener.
     */
    public void setActionBtn(CharSequence text, View.OnClickListener onClickListener){
        this.actionBtn.setVisibility(View.VISIBLE);
        this.actionBtn.setText(text);
        this.actionBtn.setOnClickListener(onClickListener);
    }
    
    /**
     * Besides storing the flag, this sets black text on all three adapters and refreshes them. The
     * adapters exist from construction onward, so the refresh applies whenever this is called
     * after a constructor.
     */
    public void setIsHideEmptyChild(boolean value) {
        this.hideEmptyChild = value;
        
        if(this.depth0Adapter != null) {
            this.depth0Adapter.setTextColor(Color.BLACK);
            this.depth0Adapter.notifyDataSetChanged();
        }
        
        if(this.depth1Adapter != null) {
            this.depth1Adapter.setTextColor(Color.BLACK);
            this.depth1Adapter.notifyDataSetChanged();
        }
        
        if(this.depth2Adapter != null) {
            this.depth2Adapter.setTextColor(Color.BLACK);
            this.depth2Adapter.notifyDataSetChanged();
        }
    }
    
    public void setShouldSelectChild(boolean value) {
        this.shouldSelectChild = value;
    }

    /**
     * Each call starts a new async chain: a parent fetch for a preset area, otherwise the top
     * level with no parent (-1).
     */
    public void updateUI() {

        if(this.area != null) {
            updateArea(this.area);
        } else {
            loadChildAreas(0, -1, depth0Adapter, depth0Spinner);
        }
    }
}
