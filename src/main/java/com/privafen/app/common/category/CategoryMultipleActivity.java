/*
 * Lets the user tick up to maxSize categories from the full tree and returns them as a list, plus
 * the first one as a single category on confirm. After the tree loads, each category with children
 * gets a titled panel of chip checkboxes, and all childless top-level categories share one panel
 * of larger tiles added last. One shared listener keeps selectedCategories in step with the
 * checkboxes and enforces the limit; with a limit of one, ticking a box replaces the previous
 * pick. Confirm and any other exit both return RESULT_OK with the current selection.
 */
package com.privafen.app.common.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;
import com.google.android.flexbox.FlexboxLayout;

import app.category.CategoryAllTask;
import app.category.model.Category;
import app.category.model.CategoryList;
import app.config.AppConfig;
import app.task.TaskCallback;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class CategoryMultipleActivity extends Activity {

    private final Context context = this;

    /**
     * Category tree, replaced by the task's list once loading succeeds.
     */
    private CategoryList allCategories;
    /**
     * Current selection, matched by idx; seeded from the intent and changed only by the
     * checked-change listener.
     */
    private CategoryList selectedCategories;
    /**
     * Every checkbox created, kept so single-choice mode can untick the others.
     */
    private ArrayList checkBoxes;
    /**
     * Upper limit on selected entries; an intent extra overrides the configured default.
     */
    private int maxSize = AppConfig.CATEGORIES_MAX_SIZE;

    // @views
    private TextView titleText;
    private LinearLayout containerLayout;
    /**
     * Shared panel for childless top-level categories, created on first need and appended after
     * the grouped panels.
     */
    View ungroupedParentView = null;
    private Button confirmButton;

    private void confirm()
    {
        Intent intent = new Intent();
        if( this.selectedCategories != null ){
            intent.putExtra("categories", this.selectedCategories);
            // The first selected entry, or null when none, is also sent as a single category.
            intent.putExtra("category", this.selectedCategories.size() > 0 ? this.selectedCategories.get(0) : null);
        }
        setResult(RESULT_OK, intent);
        this.resultSet = true;

        finish();
    }

    private View createCategoryCheckBox(Category category, boolean isUngrouped)
    {
        CheckBox checkBox = new CheckBox(this.context);
        checkBox.setButtonDrawable(null);
        checkBox.setBackgroundResource(R.drawable.checkbox_category_multiple_x);
        checkBox.setText(category.name);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        checkBox.setGravity(Gravity.CENTER);

        int margin = AppUtils.dp(this.context, 4);
        int w = LinearLayout.LayoutParams.WRAP_CONTENT;
        int h = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Ungrouped categories become fixed 64dp square tiles with 8dp margins; grouped children
        // wrap their text with 4dp margins.
        if( isUngrouped ){
            margin = AppUtils.dp(this.context, 8);
            w = h = AppUtils.dp(this.context, 64);
        }

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w, h);
        param.leftMargin = margin;
        param.topMargin = margin;
        param.rightMargin = margin;
        param.bottomMargin = margin;
        checkBox.setLayoutParams(param);
        checkBox.setTag(category);

        // The listener is attached before the initial check; an already-selected idx is found in
        // the list, so that first call changes nothing.
        checkBox.setOnCheckedChangeListener(this.checkedChangeListener);
        checkBox.setChecked(this.selectedCategories != null &&
                this.selectedCategories.getIndexByIdx(category.idx) != -1);

        if( this.checkBoxes == null ) this.checkBoxes = new ArrayList();
        this.checkBoxes.add(checkBox);

        return checkBox;
    }

    /**
     * Ungrouped panels hide the title and shrink the flexbox to its content with 16dp padding;
     * grouped ones show the parent name when it is set.
     */
    private View createParentView(Category parent, boolean isUngrouped)
    {
        View view = View.inflate(this.context, R.layout.item_category_multiple_parent, null);

        TextView nameText = (TextView) view.findViewById(R.id.name_tv);

        if( isUngrouped ){
            int padding = AppUtils.dp(this.context, 16);
            FlexboxLayout flexboxLayout = (FlexboxLayout) view.findViewById(R.id.category_container_fl);
            flexboxLayout.setLayoutParams( new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            flexboxLayout.setPadding(padding, padding, padding, padding);
            nameText.setVisibility(View.GONE);
        }else{
            if( parent != null && parent.name != null ){
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(parent.name);
            }
        }

        return view;
    }

    private void loadAllCategories()
    {
        new CategoryAllTask(this.context, this.allCategories, new TaskCallback() {
            @Override
            public void onTaskFinished(Object result) {
                onTaskFinished( (CategoryAllTask) result );
            }
            public void onTaskFinished(CategoryAllTask task) {
                // On failure nothing is drawn and the screen stays empty.
                if( task.isSuccess() ){
                    allCategories = task.getCategoryArrayList();
                    populateCategories();
                }
            }
        }).execute();
    }

    private void init()
    {
        this.selectedCategories = new CategoryList();

        final Intent intent = getIntent();
        // A list extra takes precedence over a single-category extra; only one of them is read.
        if( intent.hasExtra("categories") )
            this.selectedCategories.addAll( (Collection) intent.getExtras().getSerializable("categories") );
        else if( intent.hasExtra("category") )
            this.selectedCategories.add((Category) intent.getSerializableExtra("category"));

        if( intent.hasExtra("maxSize") )
            this.maxSize = intent.getExtras().getInt("maxSize", this.maxSize);

        this.titleText = (TextView) findViewById(R.id.title_tv);
        this.containerLayout = (LinearLayout) findViewById(R.id.category_container_ll);
        this.confirmButton = (Button) findViewById(R.id.confirm_btn);

        String titleTextValue = String.format("분야를 선택하세요");
        // The count appears in the title only when more than one entry may be chosen.
        if( this.maxSize > 1 ) titleTextValue = String.format("분야를 선택하세요 (최대 %d개)", this.maxSize);
        this.titleText.setText(titleTextValue);

        this.titleText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { finish(); }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { confirm(); }
        });

        this.allCategories = new CategoryList();
        this.loadAllCategories();
    }

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            Category category = (Category) checkBox.getTag();
            int index = selectedCategories.getIndexByIdx(category.idx);

            // Only a newly ticked entry not yet listed is added; re-applying an existing state
            // falls through without change.
            if( isChecked && index == -1 ) {

                // Single-choice mode: the old pick is dropped and other boxes unticked; each
                // untick re-enters this listener with an idx no longer listed, so it does nothing.
                if( maxSize <= 1 && selectedCategories.size() > 0 ){
                    selectedCategories.clear();
                    uncheckOthers( checkBox );
                }else if( selectedCategories.size() >= maxSize ){
                    Toast.makeText(context, "분야는 최대 " + maxSize + "개만 선택이 가능합니다.", Toast.LENGTH_SHORT).show();
                    checkBox.setChecked(false);
                    return;
                }

                selectedCategories.add(category);
            }else if( !isChecked && index != -1 ){
                selectedCategories.remove(index);
            }
        }
    };

    /**
     * Unticks every checked box except the given one; the listener does the list bookkeeping.
     */
    private void uncheckOthers(View noUncheckView)
    {
        if( this.checkBoxes == null ) return;

        Iterator iterator = this.checkBoxes.iterator();

        while( iterator.hasNext() ){
            CheckBox checkBox = (CheckBox) iterator.next();
            if( checkBox.isChecked() == false ) continue;
            if( noUncheckView != null && noUncheckView == checkBox ) continue;
            checkBox.setChecked(false);
        }
    }

    private void populateCategories()
    {
        Iterator iterator = this.allCategories.iterator();

        while( iterator.hasNext() ) {
            Category category = (Category) iterator.next();
            // A top-level category with a null or empty child list becomes a tile of its own
            // instead of a titled group.
            boolean isUngrouped = category.categoryArrayList == null || category.categoryArrayList.size() == 0;

            View parent = null;
            if( isUngrouped ){
                if( this.ungroupedParentView == null )
                    this.ungroupedParentView = createParentView( null, true );
                parent = this.ungroupedParentView;
            }else {
                parent = createParentView(category, false);
                this.containerLayout.addView(parent);
            }

            FlexboxLayout flexboxLayout = (FlexboxLayout) parent.findViewById(R.id.category_container_fl);
            if( isUngrouped ){
                flexboxLayout.addView(createCategoryCheckBox(category, true));
            }else {
                Iterator iterator2 = category.categoryArrayList.iterator();
                while (iterator2.hasNext()) {
                    Category category2 = (Category) iterator2.next();
                    flexboxLayout.addView(createCategoryCheckBox(category2, false));
                }
            }
        }

        // Added after the loop so the ungrouped tiles sit below every grouped panel.
        if( this.ungroupedParentView != null ){
            this.containerLayout.addView(this.ungroupedParentView);
        }
    }

    // @override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_multiple);
        this.init();
    }

    private boolean resultSet = false;
    @Override
    public void finish() {
        // Any exit without confirm still returns RESULT_OK with the current list, but without the
        // single category extra.
        if( this.resultSet == false ){
            Intent intent = new Intent();
            if( this.selectedCategories != null ) intent.putExtra("categories", this.selectedCategories);
            setResult(RESULT_OK, intent);
        }

        super.finish();
    }
}
