/*
 * Shows a two-level category picker: a depth-0 spinner whose selection reloads a depth-1 spinner,
 * plus an optional action button. Each level is filled by an asynchronous CategoryListTask.
 * Picking a depth-0 entry starts the load of its children, so loads cascade from the top spinner
 * down. When a category is preset, CategoryParentsTask first fills the shared path list, and each
 * level's load uses that list to preselect a matching entry. A real depth-1 choice, or a preset,
 * becomes the value returned by getCategory.
 */
package category.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.privafen.app.R;

import app.category.model.Category;
import app.category.model.CategoryList;
import app.category.CategoryListTask;
import app.category.CategoryParentsTask;
import adapter.CategoryAdapter;
import app.task.TaskCallback;

public class CategorySelectView extends LinearLayout {
    private CategoryAdapter depth0Adapter;
    private CategoryAdapter depth1Adapter;
    private Spinner depth0Spinner;
    private Spinner depth1Spinner;
    private Button actionButton;
    /**
     * When true, each level's list starts with a hint entry, and a child level with no parent
     * shows only that hint.
     */
    private boolean shouldSelectChild = true;
    /**
     * When true, a level whose list holds at most one entry is made invisible rather than gone, so
     * the layout keeps its space.
     */
    private boolean hideEmptyChild = false;

    /**
     * Ancestor path of a preset category, filled by CategoryParentsTask and read to preselect
     * entries; it is cleared once a real depth-1 entry is picked.
     */
    private CategoryList categories;
    private Category selectedCategory;

    public CategorySelectView(Context context) {
        super(context);
        initView();
    }

    public CategorySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CategorySelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CategorySelectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Refills the adapter for one depth, selects an entry and updates visibility; a parentIdx of
     * -1 means there is no parent. The selection notifies the spinner's listener, so a depth-0
     * load cascades into a depth-1 load.
     */
    private void loadCategories(final int depth, int parentIdx, final CategoryAdapter adapter, final Spinner spinner) {
        // A child level without a selected parent only shows the hint entry
        if (shouldSelectChild && depth > 0 && parentIdx == -1) {
            adapter.getCategoryArrayList().clear();
            Category category = new Category();
            category.setHintValue(depth);
            adapter.getCategoryArrayList().add(category);
            adapter.notifyDataSetChanged();
            spinner.setSelection(0);
            // setSelection does not call the listener when position 0 is already selected, so the
            // listener is called directly to pass the hint entry on.
            spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getChildAt(0), 0, spinner.getItemIdAtPosition(0));
            if (hideEmptyChild && adapter.getCount() <= 1) {
                spinner.setVisibility(INVISIBLE);
            } else {
                spinner.setVisibility(VISIBLE);
            }
            return;
        }
        // The task is handed the adapter's own backing list, and the callback then works on that
        // same list.
        new CategoryListTask(getContext(), depth, parentIdx, shouldSelectChild, null, adapter.getCategoryArrayList(), new TaskCallback<CategoryListTask>() {
            @Override
            public void onTaskFinished(CategoryListTask task) {
                int selection = 0;
                if (task.isSuccess()) {
                    if (shouldSelectChild) {
                        Category category = new Category();
                        category.setHintValue(depth);
                        // Inserted at index 0 so the hint stays the default selection when no path
                        // entry matches.
                        adapter.getCategoryArrayList().add(0, category);
                    }
                    adapter.notifyDataSetChanged();
                    Category category;
                    // Select the deepest category of the loaded path that is present in this list
                    for (int i = categories.size() - 1; i >= 0; i--) {
                        category = categories.get(i);
                        // For example, with path entries A then B where only A is in this list, B
                        // gives a negative index, and the walk then selects A's position.
                        int index = adapter.getCategoryArrayList().getIndexByIdx(category.idx);
                        if (index >= 0) {
                            selection = index;
                            break;
                        }
                    }
                }
                // Skipped on an empty list, where position 0 does not exist.
                if (adapter.getCount() > 0) {
                    spinner.setSelection(selection);
                    spinner.performItemClick(spinner.getChildAt(selection), selection, spinner.getItemIdAtPosition(selection));
                    if (selection == 0) {
                        // Position 0 may already be selected from an earlier load, in which case
                        // setSelection fires no callback, so the listener is invoked directly.
                        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getChildAt(selection), selection, spinner.getItemIdAtPosition(selection));
                    }
                }
                // With shouldSelectChild on, a count of 1 means only the hint is present.
                if (hideEmptyChild && adapter.getCount() <= 1) {
                    spinner.setVisibility(INVISIBLE);
                } else {
                    spinner.setVisibility(VISIBLE);
                }
            }
        }).execute();
    }

    private void loadSelectedPath(Category selectedCategory) {
        new CategoryParentsTask(getContext(), selectedCategory, categories, new TaskCallback<CategoryParentsTask>() {
            @Override
            public void onTaskFinished(CategoryParentsTask task) {
                if (task.isSuccess()) {
                    // Sorting fixes the order that the backward walk in loadCategories relies on;
                    // if the task fails, neither spinner is reloaded.
                    categories.sort();
                    loadCategories(0, -1, depth0Adapter, depth0Spinner);
                }
            }
        }).execute();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.view_category_select, this);
        depth0Spinner = findViewById(R.id.category_depth_0_sp);
        depth1Spinner = findViewById(R.id.category_depth_1_sp);
        actionButton = findViewById(R.id.action_btn);
        depth0Adapter = new CategoryAdapter(getContext(), null);
        depth0Spinner.setAdapter(depth0Adapter);
        depth0Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);
                if (object != null && object instanceof Category) {
                    Category category = (Category) object;
                    // Loads the children of the picked entry; when shouldSelectChild is set, an
                    // idx of -1 makes the child level show only its hint.
                    loadCategories(1, category.idx, depth1Adapter, depth1Spinner);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        depth1Adapter = new CategoryAdapter(getContext(), null);
        depth1Spinner.setAdapter(depth1Adapter);
        depth1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);
                if (object != null && object instanceof Category) {
                    Category category = (Category) object;
                    // An idx of -1 marks the hint entry, which leaves no category selected.
                    if (category.idx != -1) {
                        selectedCategory = category;
                        // Clearing the path keeps later reloads from jumping back to the preset.
                        // It runs safely here because the selection that triggers it happens only
                        // after the depth-1 lookup loop has read the list.
                        categories.clear();
                    } else {
                        selectedCategory = null;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        categories = new CategoryList();
    }

    /**
     * Null until a real depth-1 entry is picked or setCategory is called; choosing only a depth-0
     * entry does not change it.
     */
    public Category getCategory() {
        return selectedCategory;
    }

    /**
     * Makes the button visible and replaces any earlier title and listener.
     */
    public void setActionBtn(CharSequence title, View.OnClickListener listener) {
        actionButton.setVisibility(VISIBLE);
        actionButton.setText(title);
        actionButton.setOnClickListener(listener);
    }

    /**
     * Stores the category at once, so getCategory returns it before the asynchronous path load
     * finishes.
     */
    public void setCategory(Category category) {
        this.selectedCategory = category;
        updateUI();
    }

    /**
     * The flag applies on the next load, and the spinners keep their current visibility until
     * then; both adapters also switch to black text.
     */
    public void setIsHideEmptyChild(boolean hide) {
        this.hideEmptyChild = hide;
        if(depth0Adapter!=null){
            depth0Adapter.setTextColor(Color.BLACK);
            depth0Adapter.notifyDataSetChanged();
        }
        if(depth1Adapter!=null){
            depth1Adapter.setTextColor(Color.BLACK);
            depth1Adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes effect on the next load; call updateUI to apply it.
     */
    public void setShouldSelectChild(boolean shouldSelectChild) {
        this.shouldSelectChild = shouldSelectChild;
    }

    /**
     * With a preset category, the ancestor path is loaded first so both levels can preselect it;
     * otherwise loading starts at depth 0 with no parent.
     */
    public void updateUI() {
        if (selectedCategory != null) {
            loadSelectedPath(selectedCategory);
        } else {
            loadCategories(0, -1, depth0Adapter, depth0Spinner);
        }
    }
}
