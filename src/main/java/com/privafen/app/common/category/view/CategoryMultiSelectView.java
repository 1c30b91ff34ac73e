package com.privafen.app.common.category.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privafen.app.R;

import app.util.AppUtils;

import java.util.ArrayList;

import app.category.model.Category;
import app.category.model.CategoryList;

import category.view.CategorySelectView;

public class CategoryMultiSelectView extends LinearLayout{
	
	private ArrayList selectViews; 	// arraylist of CategorySelectView

	private final int actionNone = 0, actionAdd = 1,actionRemove=2; // type of action view
	private int maxSize = -1; 			// -1 means unlimited

	private boolean shouldSelectChild = true;
	private boolean hideEmptyChild  =false;
	private boolean isStandaloneAddButton=false;
	private View standaloneAddButton =null;
	public CategoryMultiSelectView(Context context) {
		super(context);
		initSelectViews();
	}
	private void addNewSelectView()	{

		if(maxSize !=-1){
			if(selectViews.size()>=maxSize)return;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin= AppUtils.dp(getContext(),2);
		addEmptySelectView(actionRemove).setLayoutParams(lp);
		updateStandaloneAddButton();
	}
	private CategorySelectView addEmptySelectView(int btnType){
		return addSelectView(null,btnType);
	}
	private CategorySelectView addSelectView(Category category,int btnType)	{
		final CategorySelectView selectView = new CategorySelectView(getContext());
		selectView.setShouldSelectChild(shouldSelectChild);
		selectView.setIsHideEmptyChild(hideEmptyChild);
		selectView.setCategory(category);
		addView(selectView);
		selectViews.add(selectView);
		Object listener;
		String title;
		if(btnType==actionAdd){
			listener = new View.OnClickListener()	{

				@Override
				public void onClick(View v)	{
					addNewSelectView();					
				}
			};
			title="추가";
		}else if(btnType==actionRemove){
			listener = new View.OnClickListener()	{

				@Override
				public void onClick(View v)	{
					removeSelectView(selectView);
				}
			};
            title="X";
		}else{
            return selectView;
		}
		selectView.setActionBtn(title, (OnClickListener) listener);
		return selectView;
	}
	private void initSelectViews(){
		selectViews = new ArrayList();
	}
	private void removeSelectView(View v)	{
		removeView(v);
		selectViews.remove(v);
        updateStandaloneAddButton();
	}
	private void updateStandaloneAddButton(){
		if(!isStandaloneAddButton)return;
        if(standaloneAddButton!=null){
            removeView(standaloneAddButton);
            standaloneAddButton =null;
        }
        if(maxSize !=-1){
			if(selectViews.size()>=maxSize)return;
        }
		Button btn = new Button(getContext());
		btn.setText("분야추가");
		btn.setTextSize(15);
		btn.setTextColor(getContext().getResources().getColor(R.color.edit_text_color));
		btn.setBackgroundResource(R.drawable.btn_lightgray_x);
        btn.setMinimumWidth(0);
        btn.setMinimumHeight(0);
        btn.setMinWidth(0);
        btn.setMinHeight(0);
        btn.setPadding(AppUtils.dp(getContext(),8),AppUtils.dp(getContext(),8),AppUtils.dp(getContext(),8),AppUtils.dp(getContext(),8));
		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.topMargin=AppUtils.dp(getContext(),8);
		btn.setLayoutParams(lp);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addNewSelectView();
			}
		});
		standaloneAddButton =btn;
		addView(standaloneAddButton);
	}
	public CategoryList getCategoryArrayList(){
		CategoryList list = new CategoryList();
		for(int i=0;i<selectViews.size();i++){
			CategorySelectView selectView =(CategorySelectView)selectViews.get(i);
			if(selectView==null || selectView.getCategory()==null){
				continue;
			}
            if(selectView.getCategory().idx==-1)continue;
			list.add(selectView.getCategory());
		}
		return list;
	}
	private CategoryList categoryList;
	public void setCategoryArrayList(CategoryList categoryList) {
		this.categoryList = categoryList;
	}

	
	public CategoryMultiSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSelectViews();
	}

	public CategoryMultiSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSelectViews();
	}

	public CategoryMultiSelectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initSelectViews();
	}
	
	public void setIsHideEmptyChild(boolean isEnable){
		hideEmptyChild=isEnable;
	}
    public void setIsStandaloneAddButton(boolean isEnable){
        isStandaloneAddButton =isEnable;
    }
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	public void setShouldSelectChild(boolean shouldSelectChild) {
		this.shouldSelectChild = shouldSelectChild;
	}

	public void updateUI()
	{
		selectViews.clear();
		removeAllViews();
		LinearLayout.LayoutParams lp;
		if(categoryList!=null  && categoryList.size()>0){
			 lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			 lp.topMargin= AppUtils.dp(getContext(),2);
			for(Category category : (Iterable<Category>) categoryList){
				if(category==null)continue;
                if(category.idx==-1)continue;
				if(selectViews.size()==0 && !isStandaloneAddButton){
					addSelectView(category,actionAdd);
				}else{
					addSelectView(category,actionRemove).setLayoutParams(lp);
				}
				if(maxSize!=-1){
					if(selectViews.size()>=maxSize){
						break;
					}
				}
			}
		}
		
		
		if(selectViews.size()==0 && !isStandaloneAddButton){
			addEmptySelectView(actionAdd);
		}
		updateStandaloneAddButton();
	}
}
