/*
 * Supplies the suggestion dropdown of an auto-complete field. The Filter from getFilter fetches
 * suggestions on a worker thread through SyncAutoCompTask, calling the location lookup or the
 * search lookup according to the type fixed at construction. publishResults then swaps that list
 * into mData on the UI thread, and getCount, getItem and getView all read from mData. For location
 * lookups with gpsOn set, a shared current-position bean is put first and drawn in a different
 * colour. A failed fetch is logged and leaves the previous suggestions in place.
 */
package com.brivito.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brivito.R;
import com.brivito.model.ZSimpleBean;
import com.brivito.task.SyncAutoCompTask;

import java.util.ArrayList;

/**
 * Adapteur d'autocompletion
 *
 */
public class AutoCompleteAdapter extends ArrayAdapter<ZSimpleBean> implements Filterable {


	/**
	 * Single shared entry for the current position; getView spots it with equals to colour it
	 * blue.
	 */
	public static final ZSimpleBean A_PROX_BEAN= new ZSimpleBean("Lieu actuel","notype",null,0);
	
	/**
	 * Values for type; any other value makes performFiltering return empty results.
	 */
	public static final int LOCATION=0;
	public static final int SEARCH = 1;

	private boolean gpsOn = true;
	
	private int type;
	private ArrayList<ZSimpleBean> mData = new ArrayList<ZSimpleBean>();

	public AutoCompleteAdapter(Context context, int textViewResourceId,int type,boolean gpsOn) 
	{
		super(context, textViewResourceId);
		this.type=type;
		this.gpsOn=gpsOn;
	}

	@Override
	public int getCount() 
	{
		// The ArrayAdapter's own list is never filled here, so count and items are read from
		// mData, which each filtering pass replaces on the UI thread.
		return mData.size();
	}

	@Override
	public ZSimpleBean getItem(int index) 
	{
		return mData.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(android.R.layout.simple_dropdown_item_1line, null);
		}
		ZSimpleBean bean = mData.get(position);

		if(bean!=null)
		{
			TextView beanLabelV = ((TextView) v.findViewById(android.R.id.text1));
			if (beanLabelV != null) {
				beanLabelV.setText(bean.label);
			}
			// Both branches set a colour because rows are recycled, so a reused row must not keep
			// the colour of the entry it showed before.
			if(bean.equals(A_PROX_BEAN))
			{
			     beanLabelV.setTextColor(getContext().getResources().getColor(R.color.txt_cvblue));
			}
			else
				beanLabelV.setTextColor(getContext().getResources().getColor(R.color.txt_cvdarkgrey));
		}

		return v;
	}

	@Override
	public Filter getFilter() 
	{
		// A new Filter is built on each call; it works on the adapter's fields, not on any state
		// of its own.
		Filter myFilter = new Filter() 
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint) 
			{
				FilterResults filterResults = new FilterResults();
				// A null constraint returns empty results (count 0), so publishResults invalidates
				// the dropdown. The new list is built here, on the worker thread, and only
				// publishResults, on the UI thread, puts it in mData.
				ArrayList<ZSimpleBean> data;
				if(constraint != null) 
				{
					try
					{
						if(type ==  LOCATION)
						{
							data= SyncAutoCompTask.getAutocompleteLocation(getContext(),constraint.toString());
							// The entry is inserted at index 0 before count is computed, so it is
							// counted: 3 suggestions give a count of 4.
							if(gpsOn)
								data.add(0, A_PROX_BEAN);
							filterResults.values = data;
							filterResults.count = data != null ? data.size() : 0;
						}
						else if(type == SEARCH)
						{
							data= SyncAutoCompTask.getAutocompleteSearch(getContext(),constraint.toString());
							filterResults.values = data;
							filterResults.count = data != null ? data.size() : 0;
						}
					}
					catch (Exception e) 
					{ 
						// After an exception, values stay null and count stays 0, so
						// publishResults keeps the old mData but invalidates the dropdown.
						Log.e("AutoCompleteAdapter","Error retriving autocompl",e);
					}
				}


				return filterResults;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence contraint, FilterResults results) 
			{
				// A null values field leaves mData unchanged; a count of 0 invalidates the
				// dropdown instead of refreshing it.
				if (results != null && results.values != null)
					mData = (ArrayList<ZSimpleBean>) results.values;
				if (results != null && results.count > 0)
					notifyDataSetChanged();
				else
					notifyDataSetInvalidated();

			}
		};
		return myFilter;
	}
}
