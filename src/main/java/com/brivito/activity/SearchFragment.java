/*
 * Shows place search results both as numbered map markers and as a paged list, and switches
 * between the two views while saving the chosen mode in UConfig. Each search runs a
 * SearchPlaceTaskJackson with a UISearchTask callback built here. That callback adds results to
 * the list adapter and the map, and it updates the paging fields currOffset and moreItems and the
 * loading lock. A search starts from onCreateView when the arguments carried a SearchParam, from
 * refresh, or from the "search in this zone" button; the last two reset state through
 * initNewSearch before loadMoreItems. Tapping a marker fills a detail panel, and list taps and
 * panel taps pass the place to the host activity through IFragmentListener.
 */
package com.brivito.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.adapter.ListPlacesAdapter;
import com.brivito.data.FiltrePrixPref;
import com.brivito.data.FiltreTypePlace;
import com.brivito.data.FragmentScreen;
import com.brivito.data.SearchMode;
import com.brivito.data.SearchParam;
import com.brivito.data.ThumbsCat;
import com.brivito.localisation.GPSTracker;
import com.brivito.model.Place;
import com.brivito.model.Place_subtypes;
import com.brivito.preference.KeyPref;
import com.brivito.preference.UConfig;
import com.brivito.task.SearchPlaceTaskJackson;
import com.brivito.traking.DefAction;
import com.brivito.traking.model.Action;
import com.brivito.traking.model.ParamSearhMode;
import com.brivito.uitask.UISearchTask;
import com.brivito.views.PlaceWebImageView;
import com.brivito.views.U;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for marker taps on its own map, and implements IFragCollaborator so the host can notify
 * it of arrival and back presses and ask for its screen name.
 */
public class SearchFragment extends Fragment implements GoogleMap.OnMarkerClickListener, IFragCollaborator {

	final String TAG = "SearchFragment";

	private View footerView;

	
	/**
	 * Set in onAttach; every navigation (search form, sort/filter screen, place details, map,
	 * review) goes through it.
	 */
	IFragmentListener activitySwitcher;
	/**
	 * Created only by showLoading in map mode; hideLoading dismisses it.
	 */
	ProgressDialog dialog;
	
	/**
	 * Offset of the next page sent to the task; initNewSearch resets it to 0 and the task advances
	 * it through setCurrOffset.
	 */
	private int currOffset = 0;
	/**
	 * Number of places asked for by each loadMoreItems call.
	 */
	private int LIMIT = 20;
	/**
	 * Set by the task callbacks and cleared on error; while false, scrolling to the footer no
	 * longer starts a load.
	 */
	private boolean moreItems = true;
	/**
	 * True from loadMoreItems until onFinish, so onScroll cannot start overlapping tasks.
	 */
	private boolean lockLoading = false;
	
	/**
	 * Camera target used with ZOOM_START in onCreateView, before any result exists.
	 */
	final LatLng LL_CENTER = new LatLng(46.96060492, 2.20939963);
	final float ZOOM_START = 5.1f;// tout la france
	
	SearchParam 	searchParam;
	
	MapView mapView;
	View view;
	TextView txtActBarSearch;
	ArrayList<Marker> markers;
	/**
	 * Links each added marker to its place so onMarkerClick can fill the detail panel.
	 */
	HashMap<Marker, Place>  placeByMarker;
	GPSTracker gpsTrack;
	
	/**
	 * Set in onCreate when the arguments hold a SearchParam; decides whether onCreateView loads
	 * results or opens the search form.
	 */
	boolean loadOnStart= false;;
	
	/**
	 * Marker currently drawn with the active pin; onMarkerClick redraws it with the normal pin
	 * before another marker becomes active.
	 */
	Marker markerActif;

	Menu menu;
	
	/**
	 * Decides which container is visible, whether showLoading opens a dialog and whether the map
	 * is refitted; it is read from UConfig in onCreate and saved by switchViewMapList.
	 */
	private SearchMode currSearchMode;

	private ListView listPacesView;

	public SearchFragment(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();

		if (bundle != null) {
			 searchParam = (SearchParam) bundle.get("search_param");
			 if(searchParam!=null){
				 searchParam.setContext(getActivity());
				 loadOnStart= true;
			 }
		}
		currSearchMode= UConfig.get(getActivity()).getSearchMode(getActivity());
		setHasOptionsMenu(true);
	}

	
	View mapViewCtn;

	/**
	 * Runs from the filtre_action menu item and hands the current SearchParam to the host.
	 */
	private void showTriFiltreScreen(){
		activitySwitcher.showTriFiltre(searchParam);
	}
	
	/**
	 * Needs the menu field set in onCreateOptionsMenu. It shows the active-filter icon when a sort
	 * or filter preference is stored.
	 */
	private void updateTriFiltreMenuIcon(){
		MenuItem menuItem=menu.findItem(R.id.filtre_action);
		if(menuItem!=null){
			boolean on = hasTriFiltre();
			if(on)
				menuItem.setIcon(R.drawable.ic_action_filtres_actifs);
			else
				menuItem.setIcon(R.drawable.ic_action_filtre);
		}
	}
	
	/**
	 * Any non-null stored value counts as set, so the sort preference alone is enough to mark the
	 * menu icon active.
	 */
	private boolean hasTriFiltre() {
		boolean has = false;
		if(UConfig.getUserInfo(getActivity(),KeyPref.KEY_USER_TRI_PAR)!=null
				|| hasFiltre())
			has=true;
		return has;
	}

	/**
	 * Checks only the price, type and open-today preferences, so the banner in handleFiltresActifs
	 * ignores sorting while the menu icon does not.
	 */
	private boolean hasFiltre() {
		boolean has = false;
		if( UConfig.getUserInfo(getActivity(),KeyPref.KEY_USER_FILTRE_PRIX)!=null
				|| UConfig.getUserInfo(getActivity(),KeyPref.KEY_USER_FILTRE_TYPE)!=null
				|| UConfig.getUserInfo(getActivity(),KeyPref.KEY_USER_FILTRE_OPEN_TODAY)!=null
				)
			has=true;
		return has;
	}

	private void showSearchScreen() {
		activitySwitcher.showSearchFormScreen(searchParam);
	}

	/**
	 * Needs txtActBarSearch, which onCreateOptionsMenu creates.
	 */
	private void updateSearchBarText() {
		txtActBarSearch.setText(searchParam.getSearchBarText());
	}

	/**
	 * Shown by the camera listener once the user pans away from the fitted view; initNewSearch
	 * hides it.
	 */
	Button searchInZoneBt;

	boolean canSearchInZone = false;
	LatLng centerOfMap;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search, container, false);
		//gerer l'erreur d'installation playservice library
		int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		// Shows the Play services error dialog with request code 1122, but the view is still
		// built.
		if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
		    GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices, getActivity(), 1122).show();
		}
		try{
			// Initialization is needed before CameraUpdateFactory and BitmapDescriptorFactory are
			// used; a failure is only logged.
			MapsInitializer.initialize(getActivity());
		}catch (Exception e) {
			Log.e(TAG, "pb init map ", e);
		}
		mapViewCtn =view.findViewById(R.id.search_map_ctn);
		mapView = (MapView) view.findViewById(R.id.search_map_view);
		// MapView needs the fragment lifecycle forwarded to it; onPause, onResume, onDestroy and
		// onLowMemory below do the same.
		mapView.onCreate(savedInstanceState);
		
		// The my-location dot is shown, but its button and the zoom controls are hidden.
		mapView.getMap().setMyLocationEnabled(true);
		mapView.getMap().getUiSettings().setMyLocationButtonEnabled(false);
		mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
		mapView.getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChange(CameraPosition position) {
				LatLng curPos = mapView.getMap().getCameraPosition().target;
				// centerOfMap is the camera target after the last automatic fit, and stays null
				// until one succeeds. The button appears once the user moves away from that
				// target. Only a new search (initNewSearch) sets the flag back to false.
				if(centerOfMap!=null && curPos!=null && !centerOfMap.equals(curPos))
					canSearchInZone=true;
				if(canSearchInZone)
					searchInZoneBt.setVisibility(View.VISIBLE);
				else
					searchInZoneBt.setVisibility(View.INVISIBLE);
			}
		});
		// Refits the camera once the map has a laid-out size; a bounds update with padding can
		// throw before that, and adjustMapCurrMapBounds catches it.
		mapView.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			public void onMapLoaded() {
				adjustMapCurrMapBounds();
			}
		});
		searchInZoneBt= (Button) view.findViewById(R.id.search_in_this_zone);
		searchInZoneBt.setOnClickListener(new View.OnClickListener( ) {
			
			@Override
			public void onClick(View v) {
				// farLeft is the top-left and nearRight the bottom-right corner of the visible
				// area; the search is then restarted from offset 0 inside that box.
				LatLng leftTop = mapView.getMap().getProjection().getVisibleRegion().farLeft;
				LatLng rightBot = mapView.getMap().getProjection().getVisibleRegion().nearRight;
				searchParam.setSearchInZone(true);
				searchParam.setGeoCoord(leftTop.latitude, leftTop.longitude,rightBot.latitude,rightBot.longitude);
				initNewSearch();
				loadMoreItems();
			}
		});
		
		mapView.getMap().setOnMarkerClickListener(this);
		 
		markers = new ArrayList<Marker>();
		placeByMarker = new HashMap<Marker, Place>();
		mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(LL_CENTER, ZOOM_START));
		
		ImageView imgSwitchV= (ImageView) view.findViewById(R.id.search_view_switch);
		imgSwitchV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchViewMapList(SearchMode.list);	
			}
		});
		
		ImageView imgSwitchVList= (ImageView) view.findViewById(R.id.search_view_switch_liste);
		imgSwitchVList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchViewMapList(SearchMode.map);	
			}
		});
		
		View resetFiltre= view.findViewById(R.id.search_list_filtresactifs_reset);
		resetFiltre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the three filter preferences, then refresh(null) reruns the current
				// SearchParam.
				resetFiltres();
				refresh(null);
			}
		});

		listPacesView = (ListView) view.findViewById(R.id.search_list_places); 
        
		// Footer row with a progress bar, shown while a page is loading.
		footerView = getActivity().getLayoutInflater().inflate(R.layout.progessbar_footer_list_view, null);
		listPacesView.addFooterView(footerView);

        // associations between list and adapter
        ListPlacesAdapter placesAdapter= new ListPlacesAdapter(getActivity(), new ArrayList<Place>(), btContextClickListener);
        listPacesView.setAdapter(placesAdapter);
        listPacesView.setOnItemClickListener(itemClickListener);
        listPacesView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            	// totalItemCount includes the footer row, so this is true as soon as the footer
            	// comes into view. It is also true with an empty list, where a total of 1 is fully
            	// visible. Without a search parameter there is nothing to load.
            	boolean loadMore = (firstVisibleItem + visibleItemCount >= totalItemCount);
                if (loadMore && !lockLoading &&moreItems && searchParam!=null)
                	loadMoreItems();
            }

            public void onScrollStateChanged(AbsListView listView, int scrollState)
            {
            }

        });

		
		hideLoading();
		
		// The same tracker is passed to every search task.
		gpsTrack = new GPSTracker(getActivity());

		View mapVCtn = view.findViewById(R.id.search_map_ctn);
		View listVCtn = view.findViewById(R.id.search_list_ctn);

		// Restores the mode saved in UConfig.
		if(SearchMode.list.equals(currSearchMode)){
			mapVCtn.setVisibility(View.GONE);
			listVCtn.setVisibility(View.VISIBLE);
		}else{
			mapVCtn.setVisibility(View.VISIBLE);
			listVCtn.setVisibility(View.GONE);
		}
		
		// Without a SearchParam the map container is hidden and the host opens the search form
		// instead.
		if(loadOnStart)
			loadMoreItems();
		else{
			mapViewCtn.setVisibility(View.INVISIBLE);
			showSearchScreen();
		}
		
		return view;
	}

	/**
	 * Called from onArrive. It shows the banner with the active price, type and open-today
	 * filters, or hides it when none is set.
	 */
	public void handleFiltresActifs() {
		View filtreActifsCtnV = view.findViewById(R.id.search_list_filtresactifs_ctn);
		boolean hasFiltre = hasFiltre();
		if(hasFiltre){
			Log.i(TAG, "handleFiltresActifs has filtre");
			filtreActifsCtnV.setVisibility(View.VISIBLE);
			TextView filtresValueV= (TextView) filtreActifsCtnV.findViewById(R.id.search_list_filtresactifs_value);
			
			// Builds HTML such as "<b>Prix : </b>… &nbsp;&nbsp;<b>Contexte : </b>… et ouvert
			// aujourd'hui". Each separator is added only when text precedes it.
			String filtresValueStr= "";
			String fP = UConfig.getUserInfo(getActivity(),KeyPref.KEY_USER_FILTRE_PRIX);
			if(fP!=null)
				filtresValueStr+= "<b>Prix : </b>"+FiltrePrixPref.getLabel(fP)+" ";

			String fT = UConfig.getUserInfo(getActivity(),KeyPref.KEY_USER_FILTRE_TYPE);
			if(fT!=null ){
				if(filtresValueStr.length()>0)
					filtresValueStr+="&nbsp;&nbsp;";
				filtresValueStr+= "<b>Contexte : </b>"+FiltreTypePlace.getLabel(fT)+" ";
			}
			
			String fO= UConfig.getUserInfo(getActivity(),KeyPref.KEY_USER_FILTRE_OPEN_TODAY);
			if(fO!=null ){
				if(filtresValueStr.length()>0)
					filtresValueStr+= " et ";
				filtresValueStr+= "ouvert aujourd'hui";
			}
			filtresValueV.setText(Html.fromHtml(filtresValueStr));
		}
		else
			filtreActifsCtnV.setVisibility(View.GONE);
	}

	/**
	 * Only the filter preferences are cleared; the sort preference is kept.
	 */
	private void resetFiltres() {
		UConfig.setUserInfo(getActivity(),KeyPref.KEY_USER_FILTRE_PRIX,null);
		UConfig.setUserInfo(getActivity(),KeyPref.KEY_USER_FILTRE_TYPE,null);
		UConfig.setUserInfo(getActivity(),KeyPref.KEY_USER_FILTRE_OPEN_TODAY,null);
	}

	/**
	 * Public entry point for a new search. onArrive runs first to refresh the action bar, the
	 * banner and the tracking. A null argument keeps the current SearchParam, and then results
	 * load from offset 0.
	 */
	public void refresh(SearchParam searchP) {
		onArrive();
		if(searchP!=null){
			searchParam= searchP;
			searchParam.setContext(getActivity());
		}
		initNewSearch();
		loadMoreItems();
	}

	/**
	 * Resets the UI and paging for a new search. The detail panel gets height 0 so it takes no
	 * space. Clearing the map removes every marker drawn on it.
	 */
	private void initNewSearch() {

		LinearLayout ctnActiveV = (LinearLayout) view.findViewById(R.id.search_selected_place_ctn);
		ctnActiveV.setVisibility(View.INVISIBLE);
		ctnActiveV.getLayoutParams().height=0;

		searchInZoneBt.setVisibility(View.GONE);
		canSearchInZone = false;
		getListPlacesAdapter().clear();
		if(markers!=null)
			markers.clear();
		mapView.getMap().clear();
		currOffset = 0;
		
	}

	/**
	 * searchParam must be non-null, because its fields are read here. onScroll checks this, and
	 * the other callers run only after a SearchParam exists.
	 */
	private void loadMoreItems() {
		lockLoading= true;
		UISearchTask uiTask = buildUITask();
		SearchPlaceTaskJackson task = new SearchPlaceTaskJackson(uiTask,gpsTrack,currOffset,LIMIT,
				searchParam.getOuForSearch(),searchParam.getQuoiForSearch(),
				searchParam.getKeywordForSearch(),searchParam.getSortForSearch());	
		task.execute();
	}

	/**
	 * The callbacks write this fragment's fields directly, which is how the task controls paging
	 * and the loading UI.
	 */
	private UISearchTask buildUITask() {
		
		UISearchTask task = new UISearchTask(this) {
			
			@Override
			public void updateUi(int code, String message) {					
			}
			
			@Override
			public void updateCaption(String caption) {
			}
			
			@Override
			public void setMoreItems(boolean hasMore) {
				moreItems= hasMore;
			}
			
			@Override
			public void setCurrOffset(int currNextOffset) {
				currOffset= currNextOffset;
			}
			
			@Override
			public void onError(int code, String message) {
				moreItems=false;
				hideLoading();
			}
			
			@Override
			public void onStart() {
				showLoading();
			}
			
			@Override
			public void onFinish() {
				// Unlocking here lets the next scroll to the footer start another page.
				hideLoading();
				lockLoading=false;
				// Counts only places, because the wrapped adapter does not include the footer.
				int nbResult = getListPlacesAdapter().getCount();
				
				// The message appears only when the search has ended with nothing found.
				if(!moreItems && nbResult==0 )
					Toast.makeText(getActivity(), "Aucun r\u00e9sultat trouv\u00e9", Toast.LENGTH_LONG).show();
				adjustMapCurrMapBounds();
			}

			@Override
			public void addAllPlaces(List<Place> places) {
				// The map and the list receive the same places in the same order, so marker
				// numbers match list positions.
				addPlaceOnMap(places);	
				getListPlacesAdapter().addAll(places);
				getListPlacesAdapter().notifyDataSetChanged();				

			}

		};
		return task;
	}

	
	/**
	 * Refits only when switching to the map, because markers may have been added while it was
	 * hidden.
	 */
	private void switchViewMapList(SearchMode newSearchMode){
		View mapVCtn = view.findViewById(R.id.search_map_ctn);
		View listVCtn = view.findViewById(R.id.search_list_ctn);

		if( SearchMode.list.equals(newSearchMode)){
			//show list
			mapVCtn.setVisibility(View.GONE);
			listVCtn.setVisibility(View.VISIBLE);
			currSearchMode= SearchMode.list;
			UConfig.get(getActivity()).setSearchMode(getActivity(), currSearchMode);
		}else{
			//show mape
			mapVCtn.setVisibility(View.VISIBLE);
			listVCtn.setVisibility(View.GONE);
			currSearchMode= SearchMode.map;
			adjustMapCurrMapBounds();
			UConfig.get(getActivity()).setSearchMode(getActivity(), currSearchMode);

		}
	}	
	
	/**
	 * The ListView wraps the adapter because of the footer; this cast depends on the footer being
	 * added before setAdapter.
	 */
	public ListPlacesAdapter getListPlacesAdapter(){
		return (ListPlacesAdapter) ((HeaderViewListAdapter)listPacesView.getAdapter()).getWrappedAdapter();
	}
	
	
	/**
	 * The footer is always shown, but it cannot be seen in map mode, so a cancelable dialog is
	 * opened there as well.
	 */
	public void showLoading() {
		footerView.setVisibility(View.VISIBLE);
		if(SearchMode.map.equals(currSearchMode)){
			dialog = ProgressDialog.show(getActivity(), null,
					"Chargement...", true, true);
		}
	}

	public void hideLoading() {
		footerView.setVisibility(View.GONE);
		if(dialog != null)
			dialog.dismiss();		
	}
	/**
	 * Labels continue across pages because they use markers.size()+1: after a first page of 20
	 * markers, the next marker is labelled "21". When the bitmap is null, the place still goes to
	 * the list but gets no marker, and the later labels shift.
	 */
	private void addPlaceOnMap(List<Place> places) {
		for (Place place : places) {
			GoogleMap map = mapView.getMap();

			LatLng placeLL= new LatLng(place.getWgslat(),place.getWgslon());
			Bitmap bmp= U.drawTextToBitmap(getActivity(),R.drawable.ic_map_pin,String.valueOf(markers.size()+1));
			if(bmp!=null){
				Marker placeMarker = map.addMarker(new MarkerOptions().position(placeLL).icon(BitmapDescriptorFactory.fromBitmap(bmp)));
				markers.add(placeMarker);
				placeByMarker.put(placeMarker, place);
			}
		}	
	}

	/**
	 * Fits the camera to all markers, only in map mode and only when at least one marker exists.
	 * Padding is one fifth of the smaller screen side: on 1080x1920 it is 216 px. centerOfMap
	 * records the resulting target so the camera listener can detect a pan.
	 */
	private void adjustMapCurrMapBounds() {
		if(SearchMode.map.equals(currSearchMode)){
			if (markers.size()>0) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (Marker marker : markers) {
					builder.include(marker.getPosition());
				}
				LatLngBounds bounds = builder.build();
				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int height = metrics.heightPixels;
				int width = metrics.widthPixels;
				int padding = Math.min(width, height)/5; 
				try{
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
					mapView.getMap().moveCamera(cu);
					
					centerOfMap = mapView.getMap().getCameraPosition().target;
				}catch (Exception e) {
					Log.e(TAG, "pb adjust map bounds", e);
				}
			}
		}
	}
	
	
	/**
	 * Runs only when the host allows it. It replaces the title with a custom search field that
	 * opens the search form and keeps the menu so the filter icon can be updated.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		if(activitySwitcher.shouldHandleMenu(this)){
			inflater.inflate(R.menu.menu_search, menu);
			this.menu = menu;
			final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			getActivity().getActionBar().setDisplayShowTitleEnabled(false);
			getActivity().getActionBar().setDisplayShowCustomEnabled(true);
			View customABV = layoutInflater.inflate(R.layout.actionbar_search_field, null);
			ActionBar.LayoutParams layoutAB =new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			getActivity().getActionBar().setCustomView(customABV,layoutAB);
			txtActBarSearch = (TextView) customABV.findViewById(R.id.search_text_action_bar);
			
			updateSearchBarText();
			
			customABV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showSearchScreen();
				}
			});
			
			updateTriFiltreMenuIcon();
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Home acts as back, and the filter item opens the sort/filter screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			getActivity().onBackPressed();
			return true;
		case R.id.filtre_action:
			showTriFiltreScreen();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			activitySwitcher = (IFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IfragmentSwitcher");
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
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
		onArrive();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	/**
	 * Restores the previous active pin using its index, then draws the tapped marker with the
	 * active pin and fills the detail panel from the list row layout.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		
		if(markerActif!=null ){
			int indexAct = markers.indexOf(markerActif);
			Bitmap bmp = U.drawTextToBitmap(getActivity(),R.drawable.ic_map_pin, String.valueOf(indexAct+1));
			try{
				markerActif.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
			}catch (Exception e) {
				Log.e(TAG, "pb create bitmap icon marker",e);
			}
		}
		markerActif=marker;
		final int indexM = markers.indexOf(marker);
		// A marker that is not in the current markers list leaves the panel unchanged.
		if(indexM!=-1){

			try{
				Bitmap bmp = U.drawTextToBitmap(getActivity(),R.drawable.ic_map_pin_actif, String.valueOf(indexM+1));
				marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
			}catch (Exception e) {
				Log.e(TAG, "pb create bitmap icon marker",e);
			}
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewActPlace = inflater.inflate(R.layout.adapter_row_places, null);
			LinearLayout ctnActiveV = (LinearLayout) view.findViewById(R.id.search_selected_place_ctn);
			ctnActiveV.setVisibility(View.VISIBLE);
			// Undoes the zero height set by initNewSearch.
			ctnActiveV.getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;

			final Place placeC = placeByMarker.get(marker);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.placeNameV = (TextView) viewActPlace.findViewById(R.id.place_name);
			viewHolder.ctxMenuImgV= (ImageView) viewActPlace.findViewById(R.id.place_ctx_menu);
			viewHolder.placeTypeLabelV= (TextView) viewActPlace.findViewById(R.id.place_type_label);
			
			viewHolder.placeDistanceFromV= (TextView) viewActPlace.findViewById(R.id.place_distance_from); 
			viewHolder.distanceFromCtn= viewActPlace.findViewById(R.id.place_distance_from_layout);
			viewHolder.placeDistanceFromRibbonV= (ImageView) viewActPlace.findViewById(R.id.place_distance_from_ribbon);

			viewHolder.webImageView= (PlaceWebImageView) viewActPlace.findViewById(R.id.place_thumb);
			viewHolder.ratingBarV= (RatingBar) viewActPlace.findViewById(R.id.ratingbar);
			viewHolder.nbReviewsV= (TextView) viewActPlace.findViewById(R.id.place_nb_ratings);
			viewHolder.placeAddressV = (TextView) viewActPlace.findViewById(R.id.place_address);
			
			String placeName=placeC.getName();
			// A name longer than MAX_PLACE_NAME_LEN is cut to that length and "..." is added.
			if(placeName!=null && placeName.length()>ListPlacesAdapter.MAX_PLACE_NAME_LEN)
				placeName=placeName.substring(0, ListPlacesAdapter.MAX_PLACE_NAME_LEN)+"...";
			viewHolder.placeNameV.setText(placeName);
			
			viewHolder.ctxMenuImgV.setVisibility(View.INVISIBLE);
			
			
			String placeLabel= placeC.getPlace_type_label();
		    // For type "RES", the first main subtype's label is added in lower case; the loop
		    // stops at that subtype even when its label is null.
		    if("RES".equals(placeC.getPlace_type_id())){
		    	List<Place_subtypes> subTypes = placeC.getPlace_subtypes();
		    	if(subTypes	!= null){
		    		for (Place_subtypes st : subTypes) {
		    			if(!st.getMain_subtype())
		    				continue;
		    			String subLable = st.getSubtype_label();
		    			if(subLable!=null)
		    				placeLabel+= " - "+subLable.toLowerCase();
		    			break;
		    		}
		    	}
		    }
		    viewHolder.placeTypeLabelV.setText(placeLabel);

		    int meterDist = placeC.getDistanceTo();
			// A distance of -1 hides the distance views. Above 1000 m it shows kilometres with one
			// decimal: 1534 gives "1.5km" (the decimal sign follows the default locale), and
			// exactly 1000 stays "1000m".
			if(meterDist!=-1){
				String dist= String.valueOf(meterDist)+"m";
				if(meterDist> 1000)
					dist = String.format("%.1f", meterDist / 1000.0f)+"km";
				viewHolder.placeDistanceFromV.setText(dist);	
				
				viewHolder.distanceFromCtn.setVisibility(View.VISIBLE);
				viewHolder.placeDistanceFromRibbonV.setVisibility(View.VISIBLE);
				
			}
			else{
				viewHolder.distanceFromCtn.setVisibility(View.GONE);
				viewHolder.placeDistanceFromRibbonV.setVisibility(View.GONE);
			}
			
			String imgUrl = placeC.getSmall_picture();
			String assetPath = ThumbsCat.getPlaceListThumbPathForCat(placeC.getPlace_type_id());
			viewHolder.webImageView.setImageSrc(imgUrl,assetPath);
			viewHolder.ratingBarV.setRating(placeC.getRating().floatValue());
			viewHolder.nbReviewsV.setText(placeC.getNb_reviews()+" avis");
			viewHolder.placeAddressV.setText(placeC.getAddress());

			ctnActiveV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//patch for gl viewer ondestroy on lowsdk
					patchMapforapi16less_onquit_to_other_map_screen();
					activitySwitcher.showPlaceDetails(placeC);
				}
			});
			// Replaces whatever place the panel showed before.
			ctnActiveV.removeAllViews();
			ctnActiveV.addView(viewActPlace);
		}
		// Returning false keeps the map's default handling, which centres the camera on the
		// marker. The resulting camera change can then reveal the zone button.
		return false;
	}
	


	@Override
	public CMessage onBackPressedEvent() {
		return null;
	}
	
	@Override
	public CMessage onArrive() {
		getActivity().invalidateOptionsMenu();
		getActivity().getActionBar().setDisplayShowTitleEnabled(false);
		getActivity().getActionBar().setTitle(null);
		getActivity().getActionBar().setDisplayShowCustomEnabled(true);
		activitySwitcher.upAble(false);
		
		patchMapforapi16less_onarrive();
		
		handleFiltresActifs();
	
		//traking
		Action trackAc = new Action(DefAction.type.viewDisplayed.name(), DefAction.value.searchView.name(),
									new ParamSearhMode(currSearchMode.toString()));
		((ApplicationCx)getActivity().getApplication())
			.getTraker()
			.track(trackAc);
		
		return null;
	}
	

	@Override
	public FragmentScreen getScreenName() {
		return FragmentScreen.SEARCH;
	}
	
	/**
	 * Below API 16 the MapView is taken out of its container before another screen opens; onArrive
	 * puts it back.
	 */
	private void patchMapforapi16less_onquit_to_other_map_screen(){
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
			final ViewGroup parentMapView = (ViewGroup) view
			.findViewById(R.id.search_map_ctn);
			parentMapView.removeView(mapView);

		}
	}
	/**
	 * Adds the MapView back at index 0 only if it is not already in that container.
	 */
	private void patchMapforapi16less_onarrive() {
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
			final ViewGroup parentMapView = (ViewGroup) view
					.findViewById(R.id.search_map_ctn);	
			
			if(mapView.getParent()!=parentMapView)
				parentMapView.addView(mapView,0);
		}
	}

	/**
	 * After a tap, lineClicked blocks further taps for 200 ms, so a quick double tap opens the
	 * details only once.
	 */
	private final AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(position >=0 && !lineClicked){
				lineClicked=true;
		        Place p= getListPlacesAdapter().getItem(position);
		        if (p != null) {
		        	//patch for gl viewer on destroy issue on api < 16
					patchMapforapi16less_onquit_to_other_map_screen();
					activitySwitcher.showPlaceDetails(p);
				}
		        final Handler handler = new Handler();
		        handler.postDelayed(new Runnable() {
		          @Override
		          public void run() {
		            lineClicked=false;
		          }
		        }, 200);
			}
		}
	};
	
	boolean lineClicked=false;

	/**
	 * Passed to the adapter for each row's menu button. The tag holds the row's position and is
	 * read only while the button is still in the list; the popup offers showing the place on the
	 * map or writing a review.
	 */
	public final View.OnClickListener btContextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listPacesView.getPositionForView(v) != AdapterView.INVALID_POSITION) {
				int position = (Integer) v.getTag();
				Log.d(TAG, "ctx button place tag val = " + v.getTag());
				final Place place = getListPlacesAdapter().getItem(position);
				Log.d(TAG, "place = " + place.getName());
				PopupMenu popup = new PopupMenu(getActivity(), v);
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						boolean handleEvent = true;
						switch (menuItem.getItemId()) {
							case R.id.menu_voir_carte:
								//patch for gl viewer ondestroy on lowsdk
								patchMapforapi16less_onquit_to_other_map_screen();
								activitySwitcher.showPlaceOnMap(place);
								break;
							case R.id.menu_laisser_avis:
								activitySwitcher.showCreateReview(place);
								break;
							default:
								handleEvent = false;
								break;
						}
						return handleEvent;
					}
				});

				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.place_list_context_menu, popup.getMenu());
				popup.show();
			}
		}
	};
	
	 /**
	  * Groups the row views of the detail panel that onMarkerClick fills.
	  */
	 static class ViewHolder {
	        protected TextView 					placeNameV;
			protected TextView 					placeTypeLabelV;
	        protected ImageView 				ctxMenuImgV;
	        protected View 						distanceFromCtn;
			protected TextView 					placeDistanceFromV;
	        protected ImageView          		placeDistanceFromRibbonV;
	        protected PlaceWebImageView  		webImageView;
			protected RatingBar					ratingBarV;
	        protected TextView 					nbReviewsV;
	        protected TextView          		placeAddressV;
	 }


}
