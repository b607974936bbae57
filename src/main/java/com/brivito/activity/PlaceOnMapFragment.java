/*
 * Shows one place on an embedded MapView with a marker and a zoomed camera, together with its
 * name, its type label and a control that asks the host to start an itinerary. The MapView lives
 * in this fragment's layout, so the fragment forwards onCreate, onResume, onPause, onDestroy and
 * onLowMemory to it. mapView is only set in onCreateView, so those forwarded calls rely on the
 * view having been created first. onResume also calls onArrive for the action bar title and a
 * placeFullMapView tracking action, and the host must implement IFragmentListener for up
 * navigation and the itinerary.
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
import android.widget.TextView;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.data.FragmentScreen;
import com.brivito.model.Place;
import com.brivito.traking.DefAction;
import com.brivito.traking.model.Action;
import com.brivito.traking.model.ParamPlaceId;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class PlaceOnMapFragment extends Fragment implements IFragCollaborator {

	final String TAG = "PlaceOnMapFragment";
	IFragmentListener activitySwitcher;
	Place place;
	View view;
	MapView mapView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same arguments rule as the other place fragments: a Place under "place", which every
		// later method dereferences.
		place = (Place) getArguments().get("place");
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_place_on_map, container, false);

		int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

		// An unavailable Play Services only shows the resolution dialog, and the map setup below
		// still runs, without the map. 1122 is passed as the dialog's request code.
		if(checkGooglePlayServices != ConnectionResult.SUCCESS)
		{
			GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices, getActivity(), 1122).show();
		}
		else
		{
			Log.i(TAG, "checkGooglePlayServices OK");
		}
		
		try {
			// Initialization runs before map objects such as the marker icon are built; a failure
			// is logged and setup continues.
			MapsInitializer.initialize(getActivity());
		} catch (Exception e) {
			Log.e(TAG, "pb init map " , e);    
		}
		       
		mapView = (MapView) view.findViewById(R.id.map_places); 
		// The saved state is passed on because the MapView needs its own onCreate call before it
		// can be used.
		mapView.onCreate(savedInstanceState);

		
		GoogleMap map = mapView.getMap();
		
		LatLng placeLL = new LatLng(place.getWgslat(), place.getWgslon());

		// Without Play Services there is no map: the marker and camera are skipped.
		if (map != null) {
			map.addMarker(new MarkerOptions()
	        .position(placeLL)
	        .title(place.getName())
	        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_fiche)));
			
			// Centres the camera on the place at zoom level 15, at once and without animation.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(placeLL, 15));
		}

		
		// ajout placeName
        TextView placeNameV = (TextView) view.findViewById(R.id.place_adress_name);
        placeNameV.setText(place.getName());
		
		
		// ajout type de lieu
        TextView placeLabelV = (TextView) view.findViewById(R.id.place_access_indic);
        placeLabelV.setText(place.getPlace_type_label());
		
		
        // click vers lancement itineraire
		View itineraireA =  view.findViewById(R.id.place_itineraire);
		itineraireA.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				// The whole Place goes to the host, which starts the itinerary.
				activitySwitcher.startGmapItineraireIntent(place);
			}
		});
		
		 
		  
		return view;	
	}

 


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			activitySwitcher = (IFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement IfragmentSwitcher");
		}
	}
	
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			activitySwitcher.back();
			break;
		default:
			// Other items go to the base class, but the method still returns true, so every
			// selection counts as handled.
			super.onOptionsItemSelected(item);
			break;
		}
		return true;
	}
	
	 
	 
	
	@Override
	public void onPause() {
		super.onPause();
		// Each lifecycle call is forwarded to the MapView right after the fragment's own handling.
		mapView.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// The title here is the bare place name, and onArrive runs again on every resume.
		onArrive();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public CMessage onBackPressedEvent() {
		return null;
	} 
	

	public CMessage onArrive() {  
		getActivity().getActionBar().setDisplayShowCustomEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		getActivity().getActionBar().setTitle(place.getName());
		activitySwitcher.upAble(true);
		
		// mesure de la vue
		Action trackAc = new Action(DefAction.type.viewDisplayed.name(), DefAction.value.placeFullMapView.name(), new ParamPlaceId(place.getPlace_id()));
		((ApplicationCx)getActivity().getApplication()).getTraker().track(trackAc);
		return null;
	}

    public FragmentScreen getScreenName()
    {
        // Fixed screen identifier returned to callers of IFragCollaborator.
        return FragmentScreen.PLACE_ON_MAP;
    }
	
}
