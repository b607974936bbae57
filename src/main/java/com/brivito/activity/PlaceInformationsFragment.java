/*
 * Shows the extra details of one Place passed in the fragment arguments: characteristics, opening
 * hours, price, capacity, closing periods and website. onCreate reads the Place and onCreateView
 * fills each block from it, hiding most blocks when their data is missing or blank. onAttach keeps
 * the host activity as an IFragmentListener, and onResume calls onArrive, which sets the action
 * bar title, calls the host and sends a view-displayed tracking action. onArrive therefore needs
 * both the Place and an attached host.
 */
package com.brivito.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.adapter.ListPlaceCharacteristicsAdapter;
import com.brivito.data.DataUtils;
import com.brivito.data.FragmentScreen;
import com.brivito.model.Additional_characteristics;
import com.brivito.model.Closed_period;
import com.brivito.model.Place;
import com.brivito.traking.DefAction;
import com.brivito.traking.model.Action;
import com.brivito.traking.model.ParamPlaceId;

import java.util.ArrayList;
import java.util.List;

public class PlaceInformationsFragment extends Fragment implements IFragCollaborator{

	final String TAG = "PlaceInformationsFragment";
	IFragmentListener activitySwitcher;
	Place place;
	View view;  
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments Bundle; without one this line throws, and
		// a Bundle with no "place" key leaves place null, which every later method dereferences.
		place = (Place) getArguments().get("place");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_place_informations, container, false);

		// caractéristique
		ViewGroup linearList = (ViewGroup) view.findViewById(R.id.place_info_tout_list_linear);
		List<Additional_characteristics> lisCara = place.getAdditional_characteristics();
		if(lisCara != null && lisCara.size() > 0)
		{
			// Rows come from the adapter but are added straight into the ViewGroup rather than
			// being bound to a list widget, so all characteristics are built at once; a null
			// convertView makes each getView call create a new row.
			ListPlaceCharacteristicsAdapter adapter =  new ListPlaceCharacteristicsAdapter(getActivity(), place.getAdditional_characteristics());
			final int adapterCount = adapter.getCount();
			for (int i = 0; i < adapterCount; i++) {
				View item = adapter.getView(i, null, null);
				linearList.addView(item);
			}
		}
		else
		{
			// With no characteristics, both the list and its header are hidden, so no empty titled
			// section shows.
			linearList.setVisibility(View.GONE);    
			View headList =  view.findViewById(R.id.place_info_tout_head);
			headList.setVisibility(View.GONE);
		}
	      
		// Ajout horaires
		TextView horaireBody = (TextView) view.findViewById(R.id.place_info_horaires_value);
		ArrayList<String> infoH = DataUtils.getOpenDaysByDaysOpen(place);
        // Only a null list hides the hours block; an empty list keeps it visible with empty text.
        if(infoH != null)
        {
        	// Lines are joined with a newline between them and none after the last, e.g. ["Lun
        	// 9h-18h", "Mar 9h-18h"] gives "Lun 9h-18h\nMar 9h-18h".
        	String txt = "";
        	for(int i = 0; i < infoH.size();i++)
        	{
        		txt += infoH.get(i);
        		if(i != infoH.size() -1)
        			txt += "\n";
        	}
			horaireBody.setText(txt);
        }
        else
        {
            View blocHoraire = view.findViewById(R.id.place_info_horaires_ctn);
            blocHoraire.setVisibility(View.GONE);
        }
		
		
		// Ajout prix
		String priceRange = place.getPrice_range();
		// Whitespace-only text counts as absent, so " " hides the price block just as null does.
		if(priceRange != null && priceRange.trim().length() > 0)
		{
			TextView priceBody = (TextView) view.findViewById(R.id.place_info_prix_value);
			priceBody.setText(priceRange);
		} else
        {
            View blocPrice = view.findViewById(R.id.place_info_prix_ctn);
            blocPrice.setVisibility(View.GONE);
        }
        
        
        // capacite
        String capcite =  place.getCapacity();
        if(capcite != null && capcite.trim().length() > 0)
        {
        	TextView capciteBody = (TextView) view.findViewById(R.id.place_info_capacite_value);
        	capciteBody.setText(capcite);
        }
        else
        {
            View bloccapciteBody = view.findViewById(R.id.place_info_capacite_ctn);
            bloccapciteBody.setVisibility(View.GONE);
        }
        
        // fermeture
      List<Closed_period> closedPeriods =  place.getClosed_period();
      // This block has no else branch: with no closing periods its value view keeps whatever the
      // layout defines, and its container is never hidden.
      if(closedPeriods != null && closedPeriods.size() > 0) 
      {
  		TextView txtBody = (TextView) view.findViewById(R.id.place_info_fermeture_value);
  		String txt = "";
    	// Each period's label is placed on its own line, with no newline after the last one.
    	for(int i = 0; i < closedPeriods.size();i++)
    	{
    		Closed_period closeP = closedPeriods.get(i);
    		txt += closeP.getLabel();
    		if(i != closedPeriods.size() -1)
    			txt += "\n";
    	}
		txtBody.setText(txt);
      }
      
 
      // site internet
      String website = place.getWebsite();
      // A blank or null website hides its whole container, the same rule as price and capacity.
      if(website != null && website.trim().length() > 0)
      {
    	  TextView websiteV = (TextView) view.findViewById(R.id.place_info_siteweb_value);
    	  websiteV.setText(website);
      }
      else
      {
          View blocWebsite = view.findViewById(R.id.place_info_siteweb_ctn);
          blocWebsite.setVisibility(View.GONE);
      }
      
      
			
		return view;	
	}

 
		 
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            activitySwitcher = (IFragmentListener) activity;
        } catch (ClassCastException e) {
            // The rethrow names the host activity, so a host that does not implement
            // IFragmentListener fails here at attach time rather than later in onArrive.
            throw new ClassCastException(activity.toString()+ " must implement IfragmentSwitcher");
        }
	}
	
	

	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume is called");
		// onArrive runs on every resume, so the title is reset and a new tracking action is sent
		// each time this screen comes back to the foreground.
		onArrive();
	}


	public CMessage onBackPressedEvent() {
		return null;
	} 
	

	public CMessage onArrive() {  
		getActivity().getActionBar().setDisplayShowCustomEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		// The title is "plus d'infos " followed by the place name.
		getActivity().getActionBar().setTitle("plus d'infos " + place.getName());
		activitySwitcher.upAble(true);
		
		// mesure de la vue
		Action trackAc = new Action(DefAction.type.viewDisplayed.name(), DefAction.value.placeDetailsView.name(), new ParamPlaceId(place.getPlace_id()));
		((ApplicationCx)getActivity().getApplication()).getTraker().track(trackAc);
		return null;
	}

    public FragmentScreen getScreenName()
    {
        // Fixed screen identifier returned to callers of IFragCollaborator.
        return FragmentScreen.PLACE_DETAIL_PLUS_INFO;
    }
	
	
	
	
	
}
