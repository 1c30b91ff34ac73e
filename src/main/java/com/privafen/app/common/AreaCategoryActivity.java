/*
 * Lets the user fill or change up to three area slots and three category slots passed in by the
 * caller, then hands the edited lists back. The "areas" and "categories" extras decide which
 * sections are shown. Tapping a row opens AreaActivity or CategoryActivity with the slot position
 * and its current item. onActivityResult then writes the returned item into the list by replacing,
 * appending or removing it, and refreshSelectionViews redraws the rows. Any normal finish returns
 * RESULT_OK with the current lists. An optional safe-mode checkbox is stored in shared preferences
 * and is forced on for applicants under twenty.
 */
package com.privafen.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.common.area.AreaActivity;
import com.privafen.app.common.category.CategoryActivity;

import app.model.CurrentUser;

import app.resume.ResumeInfo;

import app.util.AppUtils;

import app.category.model.Category;
import app.category.model.CategoryList;

import listing.ItemList;
import listing.ListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class AreaCategoryActivity extends Activity {
	/**
	 * The two request codes tell onActivityResult which child screen produced the result.
	 */
	private final int areaRequestCode = 1, categoryRequestCode = 2;

	/**
	 * Kept so the anonymous listeners can reach the activity, since inside them this refers to the
	 * listener.
	 */
	private final Context context = this;

	private ItemList areas;
	private CategoryList categories;
	private boolean safeMode = false;

	private TextView titleTv;
	private Button confirmBtn;

	private LinearLayout areaLayout;
	/**
	 * Parallel lists of three views each: index i in the rows, name views and select views always
	 * refers to the same slot i.
	 */
	private ArrayList areaRows, areaNameViews, areaSelectViews;
	private LinearLayout categoryLayout;
	private ArrayList categoryRows, categoryNameViews, categorySelectViews;
	private CheckBox safeModeCheckBox;

	private TextView noticeTv;

	/**
	 * When true, the finish override does not set a result. returnResult has already set one, and
	 * the early exit in readIntentExtras wants none.
	 */
	private boolean finishing = false;

	public AreaCategoryActivity() {
	}

	@Override
	public void finish() {
		// Because of this, leaving through the title tap or back still reports RESULT_OK with the
		// edited lists, not only the confirm button.
		if (!this.finishing) {
			Intent data = new Intent();

			if (this.areas != null)
				data.putExtra("areas", this.areas);
			if (this.categories != null)
				data.putExtra("categories", this.categories);

			setResult(Activity.RESULT_OK, data);
		}

		super.finish();
	}

	private void returnResult() {
		Intent data = new Intent();

		if (this.areas != null)
			data.putExtra("areas", this.areas);
		if (this.categories != null)
			data.putExtra("categories", this.categories);

		setResult(Activity.RESULT_OK, data);

		// Set before finish so the override does not build and set the result a second time.
		this.finishing = true;
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == this.areaRequestCode) {
			// Canceled or incomplete results return before refreshSelectionViews, so the lists and
			// rows stay as they were.
			if (resultCode != RESULT_OK || !data.hasExtra("position") || !data.hasExtra("area"))
				return;

			int index = data.getIntExtra("position", -1);

			if (!data.getBooleanExtra("isDeleted", false)) {
				ListItem area = (ListItem) data.getSerializableExtra("area");

				if (index < 0)
					return;

				// A slot past the end of the list is appended instead of placed at its index. For
				// example, with one area stored, choosing an area for slot 2 gives size 1, which
				// is not greater than 2, so the new area lands at index 1 and appears in the
				// second row.
				if (this.areas.size() > index)
					this.areas.set(index, area);
				else
					this.areas.add(area);
			} else if (this.areas.size() > index) {
				// Deletion removes the item at that position, so later items move up one row; an
				// index at or past the end changes nothing.
				this.areas.remove(index);
			}
		} else {

			// Results for any other request code, canceled results and results missing an extra
			// all return without a redraw.
			if (requestCode != this.categoryRequestCode || resultCode != RESULT_OK || !data.hasExtra("position") || !data.hasExtra("category"))
				return;

			int index = data.getIntExtra("position", -1);

			if (!data.getBooleanExtra("isDeleted", false)) {
				Category category = (Category) data.getSerializableExtra("category");

				if (index < 0)
					return;

				if (this.categories.size() > index)
					this.categories.set(index, category);
				else
					this.categories.add(category);
			} else if (this.categories.size() > index) {
				this.categories.remove(index);
			}
		}

		refreshSelectionViews();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();

		// Items are copied into new lists owned by this activity, and these are what finish sends
		// back.
		if (intent.hasExtra("areas")) {
			this.areas = new ItemList();
			this.areas.addAll((Collection) intent.getExtras().getSerializable("areas"));
		}
		
		if (intent.hasExtra("categories")) {
			this.categories = new CategoryList();
			this.categories.addAll((Collection) intent.getExtras().getSerializable("categories"));
		}

		if (intent.hasExtra("isShowSafeMode")) {
			this.safeMode = intent.getExtras().getBoolean("isShowSafeMode", this.safeMode);
		}

		// With neither list supplied, the activity closes without setting a result. finish does
		// not return here, so the view setup below still runs.
		if (this.areas == null && this.categories == null) {
			this.finishing = true;
			finish();
		}

		this.titleTv = findViewById(R.id.title_tv);
		this.confirmBtn = findViewById(R.id.confirm_btn);

		this.areaLayout = findViewById(R.id.area_ll);

		this.areaRows = new ArrayList();
		this.areaRows.add(findViewById(R.id.area_1_ll));
		this.areaRows.add(findViewById(R.id.area_2_ll));
		this.areaRows.add(findViewById(R.id.area_3_ll));

		this.areaNameViews = new ArrayList();
		this.areaNameViews.add(findViewById(R.id.area_1_tv));
		this.areaNameViews.add(findViewById(R.id.area_2_tv));
		this.areaNameViews.add(findViewById(R.id.area_3_tv));

		this.areaSelectViews = new ArrayList();
		this.areaSelectViews.add(findViewById(R.id.area_1_select_tv));
		this.areaSelectViews.add(findViewById(R.id.area_2_select_tv));
		this.areaSelectViews.add(findViewById(R.id.area_3_select_tv));

		this.categoryLayout = findViewById(R.id.category_ll);

		this.categoryRows = new ArrayList();
		this.categoryRows.add(findViewById(R.id.category_1_ll));
		this.categoryRows.add(findViewById(R.id.category_2_ll));
		this.categoryRows.add(findViewById(R.id.category_3_ll));

		this.categoryNameViews = new ArrayList();
		this.categoryNameViews.add(findViewById(R.id.category_1_tv));
		this.categoryNameViews.add(findViewById(R.id.category_2_tv));
		this.categoryNameViews.add(findViewById(R.id.category_3_tv));

		this.categorySelectViews = new ArrayList();
		this.categorySelectViews.add(findViewById(R.id.category_1_select_tv));
		this.categorySelectViews.add(findViewById(R.id.category_2_select_tv));
		this.categorySelectViews.add(findViewById(R.id.category_3_select_tv));

		this.safeModeCheckBox = (CheckBox) findViewById(R.id.safe_mode_cb);
		this.noticeTv = (TextView) findViewById(R.id.notice_tv);

		this.titleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The title text depends on which of the two lists the caller supplied.
		if (this.areas != null && this.categories != null)
			this.titleTv.setText("지역 및 분야 선택");
		else if (this.areas != null) {
			this.titleTv.setText("지역 선택");
		} else if (this.categories != null) {
			this.titleTv.setText("분야 선택");
		}

		this.confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});

		for (int i = 0; i < this.areaRows.size(); i++) {
			final int index = i;

			((LinearLayout) this.areaRows.get(i)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AreaActivity.class);
					intent.putExtra("position", index);
					// For an empty slot only the position is sent, so the child screen gets no
					// "area" extra.
					if (areas.size() > index)
						intent.putExtra("area", (Serializable) areas.get(index));
					startActivityForResult(intent, areaRequestCode);
				}
			});
		}

		for (int i = 0; i < this.categoryRows.size(); i++) {
			final int index = i;

			((LinearLayout) this.categoryRows.get(i)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CategoryActivity.class);
					intent.putExtra("position", index);
					if (categories.size() > index)
						intent.putExtra("category", (Serializable) categories.get(index));
					startActivityForResult(intent, categoryRequestCode);
				}
			});
		}

		// The preference file is named after the app package, and isSafeMode is the key read back
		// further down.
		final SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		this.safeModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = prefs.edit();

				editor.putBoolean("isSafeMode", isChecked);
				// commit writes the preference synchronously on the main thread before returning.
				editor.commit();
			}
		});

		// The checkbox is shown only when the caller passed isShowSafeMode as true; otherwise it
		// is removed from the layout.
		if (safeMode) {
			CurrentUser session = CurrentUser.getInstance();

			boolean underAge = false;

			if (session.type != null && session.type.equals("applicant") && session.userInfo instanceof ResumeInfo) {
				ResumeInfo resume = (ResumeInfo) session.userInfo;
				// The value returned by AppUtils.toggleAgeBirthYear for the resume's birth year is
				// compared against 20. Only applicant sessions whose userInfo is a ResumeInfo are
				// checked.
				int age = AppUtils.toggleAgeBirthYear(resume.birthYear);

				if (age < 20)
					underAge = true;
			}

			this.safeModeCheckBox.setVisibility(View.VISIBLE);

			if (underAge) {
				// The change listener is already attached, so if this call changes the box's state
				// it also stores true under isSafeMode.
				this.safeModeCheckBox.setChecked(true);
				this.safeModeCheckBox.setEnabled(false);
			} else {
				this.safeModeCheckBox.setChecked(prefs.getBoolean("isSafeMode", false));
				this.safeModeCheckBox.setEnabled(true);
			}
		} else {
			this.safeModeCheckBox.setVisibility(View.GONE);
		}

		refreshSelectionViews();
	}

	private void refreshSelectionViews() {
		// Every section is hidden first; only the sections whose list exists are shown again. The
		// notice view is always left hidden here.
		this.areaLayout.setVisibility(View.GONE);
		this.categoryLayout.setVisibility(View.GONE);
		this.noticeTv.setVisibility(View.GONE);

		if (this.areas != null) {
			this.areaLayout.setVisibility(View.VISIBLE);

			// Exactly three slots are drawn to match the three views per section; any item past
			// the third stays in the list but is not shown.
			for (int i = 0; i < 3; i++) {
				ListItem area = null;

				if (this.areas.size() > i)
					area = this.areas.get(i);

				// A filled slot shows the item's visibleName with a red edit label; an empty slot
				// shows a blank name with a select label.
				if (area != null) {
					((TextView) this.areaNameViews.get(i)).setText(area.visibleName);
					((TextView) this.areaSelectViews.get(i)).setText(Html.fromHtml("<font color=\"red\">수정</font> ▶"));
				} else {
					((TextView) this.areaNameViews.get(i)).setText("");
					((TextView) this.areaSelectViews.get(i)).setText(Html.fromHtml("선택 ▶"));
				}
			}
		}

		if (this.categories != null) {
			this.categoryLayout.setVisibility(View.VISIBLE);

			for (int i = 0; i < 3; i++) {
				Category category = null;

				if (this.categories.size() > i)
					category = this.categories.get(i);

				if (category != null) {
					((TextView) this.categoryNameViews.get(i)).setText(category.visibleName);
					((TextView) this.categorySelectViews.get(i)).setText(Html.fromHtml("<font color=\"red\">수정</font> ▶"));
				} else {
					((TextView) this.categoryNameViews.get(i)).setText("");
					((TextView) this.categorySelectViews.get(i)).setText(Html.fromHtml("선택 ▶"));
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before readIntentExtras, because that method looks up every view
		// with findViewById.
		setContentView(R.layout.activity_area_category);
		readIntentExtras();
	}

}
