/*
 * Builds the rows of the navigation drawer from ZNavigationMenuItem entries. Each row's text comes
 * from the item's string resource id, and its left-hand icon comes from the item's drawable
 * resource id.
 */
package com.brivito.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivito.R;
import com.brivito.model.ZNavigationMenuItem;

import java.util.List;

/**
 * Adapteur du menu du drawer de navigation
 * 
 */
public class MenuDrawerAdapter extends ArrayAdapter<ZNavigationMenuItem> {

	private final Activity context;
	private final List<ZNavigationMenuItem> menuList;

	public MenuDrawerAdapter(Activity context, List<ZNavigationMenuItem> items) {
		super(context, R.layout.adapter_menu_navigation_drawer, items);
		this.context = context;
		this.menuList = items;
	}

	/**
	 * Holder de l'item
	 */
	static class ViewHolder {
		protected TextView textMenuV;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Starts from convertView so a recycled row skips inflation and reuses the holder already
		// in its tag.
		View view = convertView;
		if (convertView == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(R.layout.adapter_menu_navigation_drawer, null);
			// Creation de l'holder ...
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.textMenuV = (TextView) view.findViewById(R.id.menu_id);
			view.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		ZNavigationMenuItem menuD =  menuList.get(position);
		holder.textMenuV.setText(menuD.getTitleResId());
		// The icon goes on the left only; the three zeros leave no drawable on the top, right or
		// bottom.
		holder.textMenuV.setCompoundDrawablesWithIntrinsicBounds(menuD.getIconResId(), 0 ,0 ,0);
		return view;
	}

}
