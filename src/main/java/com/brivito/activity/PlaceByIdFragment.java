/*
 * Resolves a place id into a Place and forwards it to the host's details screen. The id comes from
 * the "place_id" argument, and the request starts when the view is created, over a waiting layout.
 * The task callbacks run in this order: onStart shows the loader, setObject keeps any non-null
 * result, and onFinish hides the loader. onFinish then either opens the details screen or shows a
 * "not found" toast. onError only hides the loader.
 */
package com.brivito.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brivito.R;
import com.brivito.model.Place;
import com.brivito.task.SearchPlaceByIdTask;
import com.brivito.uitask.UIObjectTask;

/**
 * Charge un lieu par son id puis affiche sa fiche
 */
public class PlaceByIdFragment extends Fragment {

	final String TAG="PlaceByIdFragment";

	Integer place_id;	

	Place resultPlace;
	View view;

	
	IFragmentListener activitySwitcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be present, and the value under "place_id" is cast to Integer.
		place_id=	(Integer) getArguments().get("place_id");
		
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		view =  inflater.inflate(R.layout.fragment_waiting, container, false);	
		
		// The load is started from onCreateView, so every time the view is created again a new
		// request is made.
		loadPlace(); 
		
		return view;
	}
	
	private void loadPlace() {
		
		
		UIObjectTask uiTask=buildUiPlacetask();	
		
		SearchPlaceByIdTask task = new SearchPlaceByIdTask(uiTask, place_id);	
		task.execute();
		
	}

	public void showLoading()
	{
		view.findViewById(R.id.waiting_loader).setVisibility(View.VISIBLE);
	}
	public void hideLoading()
	{
		view.findViewById(R.id.waiting_loader).setVisibility(View.GONE);
	}

	private UIObjectTask buildUiPlacetask() {


		UIObjectTask uitask = new UIObjectTask(getActivity()) {

			@Override
			public void updateUi(int code, String message) {

			}

			@Override
			public void setObject(Object object) {
				
				
				// A null object leaves resultPlace unchanged, and onFinish then reports the place
				// as not found.
				if (object!=null)
				{					
					resultPlace= (Place) object;		
					
				}
				
			}

			@Override
			public void onStart() {				
				showLoading();
				
			}

			@Override
			public void onFinish() {	
				
				hideLoading();

				// This decides the outcome: a stored place opens its details through the host, and
				// no place shows "Lieu non trouvé".
				if (resultPlace!=null)
				{					
					activitySwitcher.showPlaceDetails(resultPlace);
				}
				else
				{
					Toast.makeText(getActivity(), "Lieu non trouvé", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(int code, String message) {	
				// Only the loader is hidden here; no message is shown and the host is not called
				// from this method.
				hideLoading();
			}


		};


		return uitask;

	}


	

	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			activitySwitcher = (IFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IfragmentSwitcher");
		}
	}

	

	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			activitySwitcher.back();
			break;
		}
		// Every item is reported as handled, although only home triggers an action (going back
		// through the host).
		return true;
	}

	
	

	@Override
	public void onResume() {
		super.onResume();
		
		Log.i(TAG, "onResume is called");
		

	}


}
