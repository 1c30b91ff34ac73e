/*
 * Supplies area entries to a spinner, using item_area_spinner for the closed selection and
 * item_area_spinner_dropdown for the open list, both filled with the ListItem name through a
 * holder tagged on the row view. In the closed view an item whose idx is -1 is drawn in the hint
 * colour as a placeholder, and other items use a text colour that is read from resources once and
 * cached in textColor unless setTextColor supplied one. A null list at construction becomes an
 * empty ItemList.
 */
package app.area;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privafen.app.R;

import listing.ItemList;
import listing.ListItem;

/**
 * 지역 Spinner Adapter.
 *
 */
public class SpinnerAreaAdapter extends BaseAdapter {
	private final Context context;
	private ItemList items;

	/**
	 * -1 means not resolved yet, so getView loads edit_text_color the first time it binds a
	 * non-hint item; an ARGB int of -1 is opaque white (0xFFFFFFFF), so passing that to
	 * setTextColor is treated as unset and replaced by the resource colour.
	 */
	private int textColor = -1;
	
	public SpinnerAreaAdapter(Context context, ItemList areaArrayList)
	{
		this.context = context;
		this.items = areaArrayList;
		
		ensureAreaList();
	}
    
	private void ensureAreaList() {
		if(items == null)
			items = new ItemList();
	}

	public ItemList getAreaArrayList() {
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
		return position;
	}
	
	/**
	 * Spinner Item View.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	    
		SpinnerItemViewHolder holder;
		// A new row is inflated only when none is recycled; otherwise the holder stored in the
		// view's tag is reused.
		if(convertView == null)
		{
			convertView = View.inflate(context, R.layout.item_area_spinner, null);
			holder = new SpinnerItemViewHolder(convertView);
		}
		else
			holder = (SpinnerItemViewHolder) convertView.getTag();
		
		ListItem item = (ListItem) getItem(position);
		
		holder.nameTV.setText(item.name);
		
		// Hint 는 hint 색으로 표시.
		if(item.idx == -1)
			holder.nameTV.setTextColor(context.getResources().getColor(R.color.edit_text_hint_color));
		else
		{
			// The colour resource is read only once; later non-hint rows reuse the cached int.
			if(textColor == -1)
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
		// Drop-down rows use their own layout and set only the text, with no hint colouring, so
		// the idx -1 entry looks like any other row there.
		SpinnerItemViewHolder holder;
		if(convertView == null)
		{
			convertView = View.inflate(context, R.layout.item_area_spinner_dropdown, null);
			holder = new SpinnerItemViewHolder(convertView);
		}
		else
			holder = (SpinnerItemViewHolder) convertView.getTag();
		
		ListItem item = (ListItem) getItem(position);
		
		holder.nameTV.setText(item.name);
		
		return convertView;
	}
	
	private class SpinnerItemViewHolder
	{
		public TextView nameTV;
		
		public SpinnerItemViewHolder(View v)
		{
			nameTV = ((TextView)v.findViewById(R.id.name_tv));
			v.setTag(this);	
		}
	}

	/**
	 * Replaces the colour used for non-hint items; it applies the next time rows are bound.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
