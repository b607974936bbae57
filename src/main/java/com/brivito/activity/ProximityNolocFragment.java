/*
 * Shows the nearby-places screen for the case where no location-based list is loaded: it inflates
 * the same layout as ProximityFragment but sets up no list, header or search. On resume it sets
 * the action bar title, disables the up action through the host activity and records the same
 * view-displayed tracking event. It reports a separate screen name so the activity can tell it
 * apart from the list version.
 */
package com.brivito.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.data.FragmentScreen;
import com.brivito.traking.DefAction;
import com.brivito.traking.model.Action;

public class ProximityNolocFragment extends Fragment implements IFragCollaborator{
	
	 IFragmentListener activitySwitcher;
	 final String TAG = "ProximityNolocFragment";
	 
	 private View view = null;
	 
	 /**
	  * Empty public constructor, which lets the fragment be created without arguments.
	  */
	 public ProximityNolocFragment(){
		 
	 }
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setHasOptionsMenu(true);
	    }
	 
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 	// Only the layout is inflated; its list stays without an adapter.
		 	view = inflater.inflate(R.layout.fragment_proximity, container, false);
		 	
		 	return view;
	 }
	 
	 @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        try {
	            // Any host activity that does not implement IFragmentListener fails here with a
	            // ClassCastException.
	            activitySwitcher = (IFragmentListener) activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString() + " must implement IfragmentSwitcher");
	        }
	    }
	 
	 @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    	// Like the list version, the menu appears only when the activity says this fragment
	    	// owns it.
	    	if (activitySwitcher.shouldHandleMenu(this)) {
	    		inflater.inflate(R.menu.menu_proximity, menu);
	       }
	    	
	    	super.onCreateOptionsMenu(menu, inflater);
	    }
	 
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	boolean ret = false;
	    	switch (item.getItemId()) {
	    		case R.id.menu_search:
	    			activitySwitcher.goToSearch();
	    			ret = true;
	            	break;
	    		default:
	    			ret = super.onOptionsItemSelected(item);
	    }
	    	
	    	return ret;
	    }
	    
	    @Override
	    public void onResume() {
	    	super.onResume();
	    	onArrive();
	    }

		@Override
		public CMessage onBackPressedEvent() {
			
			return null;
		}

		@Override
		public CMessage onArrive() {
			getActivity().getActionBar().setDisplayShowCustomEnabled(false);
			getActivity().getActionBar().setDisplayShowTitleEnabled(true);
	    	getActivity().getActionBar().setTitle("A proximité");
	        activitySwitcher.upAble(false);
			Action trackAc = new Action(DefAction.type.viewDisplayed.name(), DefAction.value.nearbyPlacesView.name());
	    	((ApplicationCx)getActivity().getApplication()).getTraker().track(trackAc);
					
			// Unlike ProximityFragment.onArrive, no refresh or location check is done here.
			return null;
		}

		@Override
		public FragmentScreen getScreenName() {			
			// A distinct screen value, so callers can tell this screen apart from
			// FragmentScreen.PROXIMIY.
			return FragmentScreen.PROXIMIY_NO_LOC;
		}

}
