/*
 * Builds the theme/rubrique menu rows from ZSimpleBean entries, showing each entry's label with
 * its icon on the left. The background is chosen by position so the rows together look like one
 * grouped block, with distinct top, middle and bottom pieces.
 */
package com.brivito.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivito.R;
import com.brivito.model.ZSimpleBean;

import java.util.List;

/**
 * Adapteur du menu des theme/rubrique
 * 
 */
public class ThemeRubriqueAdapter extends ArrayAdapter<ZSimpleBean> {

	private final Activity context;
	private final List<ZSimpleBean> list;

	public ThemeRubriqueAdapter(Activity context, List<ZSimpleBean> items) {
		super(context, R.layout.adapter_theme_rubrique, items);
		this.context = context;
		this.list = items;
	}

	/**
	 * Holder de l'item
	 */
	static class ViewHolder {
		protected TextView textV;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(R.layout.adapter_theme_rubrique, null);
			// Creation de l'holder ...
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.textV = (TextView) view.findViewById(R.id.menu_id);
			view.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		ZSimpleBean themeR =  list.get(position);
		holder.textV.setText(themeR.label);
		holder.textV.setCompoundDrawablesWithIntrinsicBounds(themeR.drawableIcon, 0 ,0 ,0);
		
		// The background is set on every call because rows are recycled. A single row gets the
		// middle piece; three rows get top, middle and bottom; two rows get top and bottom.
		if(position==0&&list.size()==1)
			view.setBackgroundResource(R.drawable.selector_theme_rubrique_middle);
		else if(position==0)
			view.setBackgroundResource(R.drawable.selector_theme_rubrique_top);
		else if(position==list.size()-1)
			view.setBackgroundResource(R.drawable.selector_theme_rubrique_bottom);
		else
		view.setBackgroundResource(R.drawable.selector_theme_rubrique_middle);
	
		
		return view;
	}

}
