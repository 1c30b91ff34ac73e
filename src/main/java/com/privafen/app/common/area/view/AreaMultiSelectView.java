/*
 * Builds a vertical stack of AreaSelectView rows for choosing several areas. updateUI rebuilds the
 * rows from the list given to setAreaArrayList, up to maxSize rows (-1 means no cap). Without
 * standaloneAddButton, the first row carries an "추가" action that appends rows; with it, a separate
 * button kept after the last row appends them instead. Each appended row gets an "X" action that
 * removes it, and getAreaArrayList reads back the area from each row. Rows copy shouldSelectChild
 * and hideEmptyChild when they are created, so these setters must run before updateUI.
 */
package com.privafen.app.common.area.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privafen.app.R;

import app.util.AppUtils;

import java.util.ArrayList;

import listing.ListItem;
import listing.ItemList;

public class AreaMultiSelectView extends LinearLayout {

    /**
     * Row kinds for addAreaView: typeAdd gives an append action, typeRemove a remove action, and
     * any other value leaves the row's action button untouched.
     */
    private final int typeSelect = 0;
    private final int typeAdd = 1;
    private final int typeRemove = 2;
    
    /**
     * Input only: read by updateUI. getAreaArrayList builds a fresh list from the rows instead of
     * returning this one.
     */
    private ItemList areaList;
    /**
     * Tracks only the area rows, not the standalone button, so its size is the row count checked
     * against maxSize.
     */
    private ArrayList areaViews;
    
    /**
     * The standalone button currently attached, or null; it is rebuilt on every update so it
     * always sits after the rows.
     */
    private View addButton;

    private int maxSize = -1;
    private boolean shouldSelectChild = true;
    private boolean hideEmptyChild = false;
    private boolean standaloneAddButton = false;
    
    /**
     * Does nothing at the cap. For example, with maxSize 3 and three rows, a tap adds nothing.
     * Otherwise the standalone button is refreshed so it moves below the new row, or disappears
     * once the cap is reached.
     */
    private void appendAreaView() {
        if(maxSize == -1 || areaViews.size() < maxSize) {
            LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = AppUtils.dp(getContext(), 2);
            addEmptyAreaView(typeRemove).setLayoutParams(layoutParams);
            updateAddButton();
        }
    }

    private AreaSelectView addEmptyAreaView(int type) {
        
        return addAreaView(null, type);
    }

    /**
     * The flags are set before setArea because setArea immediately starts the row's loading, which
     * reads them.
     */
    private AreaSelectView addAreaView(ListItem area, int type) {

        final AreaSelectView areaView = new AreaSelectView(getContext());
        areaView.setShouldSelectChild(shouldSelectChild);
        areaView.setIsHideEmptyChild(hideEmptyChild);
        areaView.setArea(area);
        addView(areaView);
        areaViews.add(areaView);

        if (type == typeAdd) {
            areaView.setActionBtn("추가", new OnClickListener() {
                public void onClick(View v) {
                    appendAreaView();
                }
            });
        } else if (type == typeRemove) {
            areaView.setActionBtn("X", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this exact row instance, so the tap removes the right
                    // row regardless of its later index.
                    removeAreaView(areaView);
                }
            });
        }

        return areaView;
    }

    private void initAreaViews() {
        this.areaViews = new ArrayList();
    }
    
    /**
     * Refreshing the button afterwards brings the standalone button back once the count drops
     * below maxSize.
     */
    private void removeAreaView(View view) {
        removeView(view);
        areaViews.remove(view);
        updateAddButton();
    }
    
    private void updateAddButton(){
        // With no standalone button, the first row's "추가" action handles appending, so nothing is
        // managed here.
        if(!this.standaloneAddButton) return;
        
        if(this.addButton != null) {
            this.removeView(this.addButton);
            this.addButton = null;
        }
        
        // At the cap the old button stays removed and no new one is added.
        if(maxSize != -1 && areaViews.size() >= maxSize) return;
        
        Button addButton = new Button(getContext());
        addButton.setText("지역추가");
        addButton.setTextSize(15);
        addButton.setTextColor(getContext().getResources().getColor(R.color.edit_text_color));
        addButton.setBackgroundResource(R.drawable.btn_lightgray_x);
        addButton.setMinimumWidth(0);
        addButton.setMinimumHeight(0);
        addButton.setMinWidth(0);
        addButton.setMinHeight(0);
        addButton.setPadding(AppUtils.dp(getContext(), 8), AppUtils.dp(getContext(), 8),
                AppUtils.dp(getContext(), 8), AppUtils.dp(getContext(), 8));

        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = AppUtils.dp(getContext(), 8);

        addButton.setLayoutParams(layoutParams);

        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appendAreaView();
            }
        });
        
        this.addButton = addButton;
        
        addView(this.addButton);
    }
    

    /**
     * Skips rows with no area or with idx -1 (the hint row), so empty rows contribute nothing to
     * the returned list.
     */
    public ItemList getAreaArrayList() {
        ItemList areaList = new ItemList();
        for (int i = 0; i < areaViews.size(); i++) {
            AreaSelectView view = (AreaSelectView) areaViews.get(i);
            if (view != null && view.getArea() != null 
                    && view.getArea().idx != -1) {
                areaList.add(view.getArea());
            }
        }
        return areaList;
    }
    
    /**
     * Stores the reference only; nothing is redrawn until updateUI is called.
     */
    public void setAreaArrayList(ItemList areaList) {
        this.areaList = areaList;
        
    }
    
    public AreaMultiSelectView(Context context) {
        super(context);
        initAreaViews();
    }
    
    public AreaMultiSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAreaViews();
    }

    public AreaMultiSelectView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initAreaViews();
    }
    
    public AreaMultiSelectView(Context context, AttributeSet attrs, 
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAreaViews();
    }
    
    public void setIsHideEmptyChild(boolean value) {
        this.hideEmptyChild = value;
    }
    
    public void setIsStandaloneAddButton(boolean value) {
        this.standaloneAddButton = value;
    }
    
    public void setMaxSize(int value) {
        this.maxSize = value;
    }
    
    public void setShouldSelectChild(boolean value) {
        this.shouldSelectChild = value;
    }

    /**
     * Rebuilds from scratch. For example, with no standalone button, list [A, B] and maxSize 2: A
     * gets the "추가" action, B gets "X", and the loop stops after two rows.
     */
    public void updateUI() {

        areaViews.clear();
        removeAllViews();

        if (areaList != null && areaList.size() > 0) {

            LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = AppUtils.dp(getContext(), 2);

            for (ListItem area : areaList) {

                // Null entries and idx -1 entries are skipped and do not count toward maxSize.
                if (area != null && area.idx != -1) {

                    if (areaViews.size() == 0 && !this.standaloneAddButton) {
                        addAreaView(area, typeAdd);
                    } else {
                        addAreaView(area, typeRemove).setLayoutParams(layoutParams);
                    }
                    
                    if(maxSize != -1 && areaViews.size() >= maxSize) break;
                }
            }
        }

        // Without a standalone button at least one row always remains, so there is somewhere to
        // press "추가".
        if (areaViews.size() == 0 && !this.standaloneAddButton) {
            addEmptyAreaView(typeAdd);
        }
        
        updateAddButton();
    }
}
