package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privafen.app.R;

import app.category.model.Category;
import app.category.model.CategoryList;

/**
 * Category list rows, the category twin of app.area.AreaAdapter (same row layout). Highlights
 * the row at selectedPosition; -1 means no row is highlighted.
 */
public class CategoryListAdapter extends BaseAdapter {
	private final Context context;
	private CategoryList items;
	private int selectedPosition = -1;

	public CategoryListAdapter(Context context, CategoryList categoryArrayList) {
		this.context = context;
		this.items = categoryArrayList;

		// A null list becomes an empty one, so the count starts at zero instead of failing.
		if (items == null)
			items = new CategoryList();
	}

	/**
	 * The list the adapter shows; callers fill it and then call notifyDataSetChanged.
	 */
	public CategoryList getCategoryArrayList() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_area, null);
			holder = new ItemViewHolder(convertView);
		} else
			holder = (ItemViewHolder) convertView.getTag();

		Category item = (Category) getItem(position);

		holder.nameTV.setText(item.name);

		// 선택된 위치일 경우 백그라운드 변경 처리.
		convertView.setBackgroundColor(
				Color.parseColor((position == selectedPosition) ? "#EEEEEE" : "#FFFFFF"));

		return convertView;
	}

	private static class ItemViewHolder {
		final TextView nameTV;

		ItemViewHolder(View v) {
			nameTV = (TextView) v.findViewById(R.id.name_tv);
			v.setTag(this);
		}
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		// Redraws so the old row loses the highlight and the new one gets it.
		notifyDataSetChanged();
	}
}
