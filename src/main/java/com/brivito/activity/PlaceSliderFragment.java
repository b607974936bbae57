/*
 * Shows the pictures of one place in a swipeable pager with a circle indicator. onCreate reads the
 * Place from the arguments, and onCreateView passes its pictures to an ImageAdapter and binds the
 * indicator to the pager. On each resume, onArrive resets the action bar to a plain title, turns
 * on up navigation through the host and sends a tracking action.
 */
package com.brivito.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.adapter.ImageAdapter;
import com.brivito.data.FragmentScreen;
import com.brivito.model.Place;
import com.brivito.traking.DefAction;
import com.brivito.traking.model.Action;
import com.brivito.traking.model.ParamPlaceId;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class PlaceSliderFragment extends Fragment implements IFragCollaborator {

	final String TAG = "PlaceSliderFragment";
	
	IFragmentListener activitySwitcher;
	
	View view; 
	
	Place place;
	
	ViewPager viewPager ;
	PageIndicator mIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        place =(Place) bundle.get("place");
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_place_slider, container, false);
		viewPager = (ViewPager)view.findViewById(R.id.view_pager);
		ImageAdapter adapter = new ImageAdapter(getActivity(), place.getPictures());
		// The indicator is bound after the adapter is set, so it can read the page count from the
		// pager.
		viewPager.setAdapter(adapter);	     
		mIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
		mIndicator.setViewPager(viewPager);
		return  view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	    try {
	    	// The host must implement IFragmentListener; any other activity fails here with a
	    	// message naming it.
	    	activitySwitcher = (IFragmentListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement IfragmentSwitcher");
	    }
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
		// The custom action bar view is turned off and the title turned on, so the title "Photos"
		// shows.
		getActivity().getActionBar().setDisplayShowCustomEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(true); 
		getActivity().getActionBar().setTitle("Photos");	
		// The host enables up navigation for this screen.
		activitySwitcher.upAble(true);
		Action trackAc = new Action(DefAction.type.viewDisplayed.name(), DefAction.value.placePicturesView.name(),new ParamPlaceId(place.getPlace_id()));
		((ApplicationCx)getActivity().getApplication()).getTraker().track(trackAc);
		return null;
	}

	@Override
	public FragmentScreen getScreenName() {
		return FragmentScreen.PLACE_DETAIL_PHOTO;
	}

}
