package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privafen.app.R;

import app.category.model.Category;
import app.category.model.CategoryList;

/**
 * 분야 Spinner Adapter, the category twin of app.area.SpinnerAreaAdapter (same row layouts).
 * A row whose idx is -1 is the hint entry and is shown in the hint color.
 */
public class CategoryAdapter extends BaseAdapter {
	private final Context context;
	private CategoryList items;

	/**
	 * -1 means not yet resolved; it is loaded from resources on the first non-hint row.
	 */
	private int textColor = -1;

	public CategoryAdapter(Context context, CategoryList categoryArrayList) {
		this.context = context;
		this.items = categoryArrayList;

		// A null list becomes an empty one, so the spinner starts with no items.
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
		// The id is the position, not the category idx.
		return position;
	}

	/**
	 * Spinner Item View.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_area_spinner, null);
			holder = new ItemViewHolder(convertView);
		} else
			holder = (ItemViewHolder) convertView.getTag();

		Category item = (Category) getItem(position);

		holder.nameTV.setText(item.name);

		// Hint 는 hint 색으로 표시. Both branches set the color because a recycled view may have
		// shown the hint before.
		if (item.idx == -1)
			holder.nameTV.setTextColor(context.getResources().getColor(R.color.edit_text_hint_color));
		else {
			if (textColor == -1)
				textColor = context.getResources().getColor(R.color.edit_text_color);

			holder.nameTV.setTextColor(textColor);
		}

		return convertView;
	}

	/**
	 * Spinner DropDown Item View.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_area_spinner_dropdown, null);
			holder = new ItemViewHolder(convertView);
		} else
			holder = (ItemViewHolder) convertView.getTag();

		Category item = (Category) getItem(position);

		holder.nameTV.setText(item.name);

		return convertView;
	}

	private static class ItemViewHolder {
		final TextView nameTV;

		ItemViewHolder(View v) {
			nameTV = (TextView) v.findViewById(R.id.name_tv);
			v.setTag(this);
		}
	}

	/**
	 * Color for non-hint rows; takes effect on the next redraw.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
