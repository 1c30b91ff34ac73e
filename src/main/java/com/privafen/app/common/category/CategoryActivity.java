/*
 * Lets the user pick one category from a two-level list and returns it to the caller, or returns
 * the category it was given flagged for deletion. An incoming category first has its ancestor path
 * loaded into categoryList, and a search replaces that list with matches; in both cases the top
 * level is then loaded. Each list load selects the row matching the path and simulates a click on
 * it, so loading the top level cascades into loading the second level and choosing a category
 * there. Every exit goes through finish(), which returns the current category unless confirm or
 * delete already set a result.
 */
package com.privafen.app.common.category;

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

import app.category.CategoryListTask;
import app.category.CategoryParentsTask;
import app.category.CategorySearchTask;
import adapter.CategoryListAdapter;
import app.category.model.Category;
import app.category.model.CategoryList;
import app.task.TaskCallback;

public class CategoryActivity extends Activity {

    private final Context context = this;
    /**
     * Caller-supplied index echoed back unchanged in every result; stays 0 when the intent carries
     * no position extra.
     */
    private int position;

    /**
     * Currently chosen category; starts as the one passed in and is replaced by clicks in the
     * second-level list.
     */
    private Category category;
    /**
     * Ancestor path or search matches used to decide which row to preselect when a level loads;
     * filled by the parents and search tasks.
     */
    private CategoryList categoryList;
    private CategoryListAdapter depth1Adapter;
    private CategoryListAdapter depth2Adapter;

    // @states
    private boolean shouldSelectChild = false;

    private TextView titleText;
    private TextView categoryText;
    private EditText searchInput;
    private Button searchButton;
    private ListView depth1List;
    private ListView depth2List;
    private Button deleteButton;
    private Button confirmButton;

    private void confirm()
    {
        // With nothing chosen yet, a toast asks for a selection and the screen stays open.
        if( this.category == null ){
            Toast.makeText(this.context, "분야를 선택해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("position", this.position);
        intent.putExtra("category", this.category);
        intent.putExtra("isDeleted", false);
        setResult(RESULT_OK, intent);
        // Marks the result as set so finish() does not overwrite it.
        this.resultSet = true;

        finish();
    }

    /**
     * Returns the current category with isDeleted true; the button is shown only when a category
     * came in with the intent.
     */
    private void delete()
    {
        Intent intent = new Intent();
        intent.putExtra("position", this.position);
        intent.putExtra("category", this.category);
        intent.putExtra("isDeleted", true);
        setResult(RESULT_OK, intent);
        this.resultSet = true;

        finish();
    }

    /**
     * Fetches one level into the adapter's own list (parentIdx -1 for the top level) and, when
     * done, selects and clicks one row so the next step of the cascade runs.
     */
    private void loadCategories(int depth, int parentIdx, final CategoryListAdapter adapter, final ListView adapterView )
    {
        new CategoryListTask(this.context, depth, parentIdx, this.shouldSelectChild, null, adapter.getCategoryArrayList(), new TaskCallback() {
            @Override
            public void onTaskFinished(Object result) {
                onTaskFinished( (CategoryListTask) result );
            }
            public void onTaskFinished(CategoryListTask task) {
                int selection = 0;
                if( task.isSuccess() ){
                    adapter.notifyDataSetChanged();

                    // Walks the path from its last entry backwards and stops at the first one this
                    // level contains. Example: path [idx 3, idx 17], with idx 3 at row 2 of the
                    // top level and 17 absent there, gives selection 2; the click loads the
                    // children of 3, where 17 is then found.
                    for( int i=categoryList.size()-1; i>=0; i-- ){
                        // 이전 분야가 리스트에 있으면 해당 분야로 포지션 지정함
                        Category c = categoryList.get(i);
                        int index = adapter.getCategoryArrayList().getIndexByIdx( c.idx );
                        if( index >= 0 ){
                            selection = index;
                            break;
                        }
                    }
                }

                // Runs even when the task failed, then with row 0, as long as the adapter has
                // rows; the simulated click drives the item listener set in init().
                if( adapter.getCount() > 0 ){
                    adapterView.smoothScrollToPosition( selection );
                    adapterView.setSelection( selection );

                    adapterView.performItemClick(
                            adapterView.getChildAt(selection),
                            selection,
                            adapterView.getItemIdAtPosition(selection));
                }
            }
        }).execute();
    }

    private void loadCategoryPath(Category category)
    {
        // On success the path is sorted and the top level reloaded, so the preselection follows
        // that path down both levels.
        new CategoryParentsTask(this.context, category, categoryList, new TaskCallback() {
            @Override
            public void onTaskFinished(Object result) {
                onTaskFinished( (CategoryParentsTask) result );
            }
            public void onTaskFinished(CategoryParentsTask task) {
                if( task.isSuccess() ){
                    categoryList.sort();
                    loadCategories(0, -1, depth1Adapter, depth1List );
                }
            }
        }).execute();
    }

    private void init()
    {
        final Intent intent = getIntent();
        if( intent.hasExtra("position") ) this.position = intent.getIntExtra("position",-1);
        if( intent.hasExtra("category") ) this.category = (Category) intent.getSerializableExtra("category");
        // The default keeps false when the extra is absent; the flag is passed to every list task.
        if( intent.hasExtra("shouldSelectChild") ) this.shouldSelectChild = intent.getBooleanExtra("shouldSelectChild", shouldSelectChild);

        this.titleText = (TextView) findViewById(R.id.title_tv);
        this.searchInput = (EditText) findViewById(R.id.search_et);
        this.searchButton = (Button) findViewById(R.id.search_btn);
        this.depth1List = (ListView) findViewById(R.id.depth_1_lv);
        this.depth2List = (ListView) findViewById(R.id.depth_2_lv);
        this.categoryText = (TextView) findViewById(R.id.category_tv);
        this.deleteButton = (Button) findViewById(R.id.delete_btn);
        this.confirmButton = (Button) findViewById(R.id.confirm_btn);

        this.titleText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { finish(); }
        });
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if( actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { search(); }
        });

        this.depth1Adapter = new CategoryListAdapter(this.context, null);
        this.depth1List.setAdapter( this.depth1Adapter );
        // Top-level clicks load the second level under the clicked category's idx into
        // depth2Adapter.
        this.depth1List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                depth1Adapter.setSelectedPosition( position );
                Object item = adapterView.getItemAtPosition(position);
                if( item != null && item instanceof Category ){
                    Category c = (Category) item;
                    loadCategories(1, c.idx, depth2Adapter, depth2List);
                }
            }
        });

        this.depth2Adapter = new CategoryListAdapter(this.context, null);
        this.depth2List.setAdapter( this.depth2Adapter );
        // Second-level clicks are what actually set the current category and refresh its label.
        this.depth2List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                depth2Adapter.setSelectedPosition( position );
                Object item = adapterView.getItemAtPosition(position);
                if( item != null && item instanceof Category ){
                    category = (Category) item;
                    updateCategoryText();
                }
            }
        });

        // Delete is offered only when editing a category that came in with the intent.
        if( this.category != null && this.category instanceof Category ){
            this.deleteButton.setVisibility(View.VISIBLE);
        }else {
            this.deleteButton.setVisibility(View.GONE);
        }
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { delete(); }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { confirm(); }
        });

        // Fresh path list; with an incoming category the tree opens along its ancestors, otherwise
        // the top level loads with no hint, so row 0 is clicked at each level.
        this.categoryList = new CategoryList();
        if( this.category != null ) {
            loadCategoryPath(this.category);
        }else{
            loadCategories(0, -1, this.depth1Adapter, this.depth1List );
        }
    }

    private void search()
    {
        // Blank or whitespace-only input shows a toast and refocuses the field without starting a
        // task.
        if( this.searchInput.getText().toString().trim().length() == 0 ){
            Toast.makeText(this.context, "검색어를 입력해주세요.", Toast.LENGTH_SHORT).show();
            this.searchInput.requestFocus();
            return;
        }

        String keyword = this.searchInput.getText().toString().trim();
        // The search task fills the shared categoryList; the reload then preselects rows along the
        // matches, and the cascaded second-level click makes that row the current category.
        new CategorySearchTask(this.context, keyword, this.categoryList, new TaskCallback() {
            @Override
            public void onTaskFinished(Object result) {
                onTaskFinished( (CategorySearchTask) result );
            }
            public void onTaskFinished(CategorySearchTask task) {
                if( task.isSuccess() ){
                    categoryList.sort();
                    loadCategories(0, -1, depth1Adapter, depth1List);
                }
            }
        }).execute();
    }

    private void updateCategoryText()
    {
        if( this.category == null ) this.categoryText.setText("");
        else this.categoryText.setText(this.category.visibleName);
    }

    // @override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        this.init();
    }

    /**
     * Set by confirm() and delete() so their explicit result survives finish().
     */
    private boolean resultSet = false;
    @Override
    public void finish() {
        // Leaving by the title or back still returns the current category as a non-deleted
        // RESULT_OK result; with no category no result is set here.
        if( this.category != null && this.resultSet == false ){
            Intent intent = new Intent();
            intent.putExtra("position", this.position);
            intent.putExtra("category", this.category);
            intent.putExtra("isDeleted", false);
            setResult(RESULT_OK, intent);
        }

        super.finish();
    }
}
