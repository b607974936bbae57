/*
 * Shows each characteristic family of a place as one row, with the family label as the title and
 * the labels of its characteristics joined with " - " as the body. A ViewHolder stored in the
 * view's tag holds the two text views, so each inflated row looks them up only once.
 */
package com.brivito.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivito.R;
import com.brivito.model.Additional_characteristics;
import com.brivito.model.Characteristics;

import java.util.List;

/**
 * Adapteur de la liste des caracteristiques d un etablissement
 * 
 */
public class ListPlaceCharacteristicsAdapter extends
		ArrayAdapter<Additional_characteristics> {

	private final Activity context;
	/**
	 * The same list is given to the ArrayAdapter parent; getView reads rows from it by position.
	 */
	private final List<Additional_characteristics> characteristics;

	public ListPlaceCharacteristicsAdapter(Activity context, List<Additional_characteristics> characteristics) {
		super(context, R.layout.adapter_place_charateristics, characteristics);
		this.context = context;
		
		this.characteristics = characteristics;
	}

	/**
	 * Holder de l'item
	 */
	static class ViewHolder {
		protected TextView titleV;
		protected TextView bodyV;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(R.layout.adapter_place_charateristics, null);
			// Creation de l'holder ...
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleV = (TextView) view.findViewById(R.id.characteristic_title);
			viewHolder.bodyV  = (TextView) view.findViewById(R.id.characteristic_body);
			view.setTag(viewHolder);
		} else {
			view = convertView;
		}
		ViewHolder holder = (ViewHolder) view.getTag();

		Additional_characteristics cara = characteristics.get(position);
		holder.titleV.setText(cara.getFamily_label());
		// The separator goes only before the second and later labels, so labels A, B and C give "A
		// - B - C"; a null list leaves the body empty.
		String detailCarsStr="";
		List<Characteristics> detailsCars= cara.getCharacteristics();
		if(detailsCars!=null)
		{
			int nb = detailsCars.size();
		   for(int i=0 ; i < nb ; i++)
		   {
			   if(i>0)
				   detailCarsStr+=" - ";
			   Characteristics aCara =detailsCars.get(i);
			   detailCarsStr+=aCara.getLabel();
		   }
		}
		holder.bodyV.setText(detailCarsStr);
		return view;
	}
}
