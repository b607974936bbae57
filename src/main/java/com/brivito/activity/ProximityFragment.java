/*
 * Shows a list of nearby places under a header of theme shortcuts, with a footer progress bar that
 * is visible while a search runs. Each time the fragment resumes, onArrive calls refresh, which
 * decides whether to search, checks the location through checkGps, then starts a paged
 * SearchPlaceTaskJackson in loadMoreItems. The task reports back through the UISearchTask built in
 * buildUITask, which updates the caption, offset, paging flag and list content and stores the
 * results in the host activity. A later onCreateView reuses those stored places instead of
 * starting from an empty list.
 */
package com.brivito.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.adapter.ListPlacesAdapter;
import com.brivito.data.FragmentScreen;
import com.brivito.data.ThemeRubrique;
import com.brivito.localisation.GPSTracker;
import com.brivito.model.Place;
import com.brivito.task.SearchPlaceTaskJackson;
import com.brivito.traking.DefAction;
import com.brivito.traking.model.Action;
import com.brivito.uitask.UISearchTask;

import java.util.ArrayList;
import java.util.List;

public class ProximityFragment extends Fragment implements  IFragCollaborator{
	
	
	 /**
	  * Host activity, set in onAttach; almost every action on this screen, such as navigation,
	  * cached places, caption storage and the location tracker, goes through it.
	  */
	 IFragmentListener activitySwitcher;
	 /**
	  * Set only in checkGps, and passed to the search task in loadMoreItems, so a search needs a
	  * successful checkGps first.
	  */
	 GPSTracker gpsTrack;
	 final String TAG = "ProximityFragment";
	private View theView = null; 
	private ListView listPacesView;
	private View footerView = null;
	/**
	 * Offset of the next page passed to the search task; reset to 0 on view creation and on each
	 * refresh, and advanced by the task through setCurrOffset.
	 */
	private int currOffset = 0;
	private int LIMIT = 10;
	/**
	 * Set to false when places come from the activity cache or when the search reports an error,
	 * and otherwise set by the task's setMoreItems.
	 */
	private boolean moreItems = true;
	/**
	 * True from the start of loadMoreItems until the task's onFinish; while it is true, onArrive
	 * skips refresh, so only one search runs at a time.
	 */
	private boolean lockLoading = false;
	
	
	/**
	 * Handles the per-row context button by opening a popup with a show-on-map entry and a
	 * leave-a-review entry for that row's place.
	 */
	private final View.OnClickListener btContextClickListener = new View.OnClickListener() {  
	        public void onClick(View v) {

	        	// getPositionForView gives INVALID_POSITION when the button is no longer inside
	        	// the list, so no popup opens for such a view.
	        	if(listPacesView.getPositionForView(v) != ListView.INVALID_POSITION){
		        	// The tag is used directly as an index into the adapter's data, so no header
		        	// offset is subtracted here, unlike in itemClickListener.
		        	int tagPosition=(Integer) v.getTag();
		            Log.d(TAG, "ctx button place tag val = " + v.getTag());
		            final Place place = getListPlacesAdapter().getItem(tagPosition);
		            //Creating the instance of PopupMenu
		            PopupMenu popup = new PopupMenu(getActivity(), v);
		            // Returns true only for the two handled menu ids, which marks the click as
		            // consumed.
		            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		            	public boolean onMenuItemClick(MenuItem item) {
		            		boolean ret = false;			            		            		
		            		switch (item.getItemId()) {		            			
		            			case R.id.menu_voir_carte:			            				
		            				activitySwitcher.showPlaceOnMap(place);
		            				ret = true;
		            				break;
		            			case R.id.menu_laisser_avis:			            				
		            				activitySwitcher.showCreateReview(place);
		            				ret = true;
		            				break;
		            			default:
		            				break;
			            	}			            		
			            	return ret;
		        		}
		            });
		            //Inflating the Popup using xml file
		            MenuInflater inflater = popup.getMenuInflater();
		            inflater.inflate(R.menu.place_list_context_menu, popup.getMenu());
		            //showing popup menu
		            popup.show();
	        	}
	            	            
	            
	        }
	    };
	
	/**
	 * Debounce flag for row clicks, cleared 200 ms after a click by a posted Runnable.
	 */
	boolean lineClicked = false;
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setHasOptionsMenu(true);
	        
	    }
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	    	
	    	// Each new view starts paging from the first page.
	    	currOffset = 0;
	        theView = inflater.inflate(R.layout.fragment_proximity, container, false);
	        listPacesView = (ListView) theView.findViewById(R.id.list_places_suggested);
	        
	        // The header holds four shortcuts; each one has a container and a text view that share
	        // one listener, so a tap on either part does the same thing.
	        ViewGroup header = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.proxymity_header_list_view, null);

	        View ctnCafe = header.findViewById(R.id.cafe_ctn);
	        View txtCafe = header.findViewById(R.id.cafe_txt);
	        View.OnClickListener onCafCic = new View.OnClickListener() {			
				public void onClick(View v) {
					activitySwitcher.searchFromTheme(ThemeRubrique.CAFE);				
				}
			};
			ctnCafe.setOnClickListener(onCafCic);
			txtCafe.setOnClickListener(onCafCic);
			
			View ctnRestaurant = header.findViewById(R.id.restau_ctn);
	        View txtRestaurant = header.findViewById(R.id.restau_txt);
	        View.OnClickListener onRestauClic = new View.OnClickListener() {			
				public void onClick(View v) {
					activitySwitcher.searchFromTheme(ThemeRubrique.RESTAURANT);				
				}
			};
			ctnRestaurant.setOnClickListener(onRestauClic);
			txtRestaurant.setOnClickListener(onRestauClic);
			
			View ctnBar = header.findViewById(R.id.bar_ctn);
	        View txtBar = header.findViewById(R.id.bar_txt);
	        View.OnClickListener onBarClic = new View.OnClickListener() {			
				public void onClick(View v) {
					activitySwitcher.searchFromTheme(ThemeRubrique.BAR);				
				}
			};
			ctnBar.setOnClickListener(onBarClic);
			txtBar.setOnClickListener(onBarClic);
			
			View ctnPlusDeCat = header.findViewById(R.id.plusdecat_ctn);
	        View txtPlusDeCat = header.findViewById(R.id.plusdecat_txt);
	        View.OnClickListener onPlusClic = new View.OnClickListener() {			
				public void onClick(View v) {
					activitySwitcher.showThemeRubrique();				
				}
			};
			ctnPlusDeCat.setOnClickListener(onPlusClic);
			txtPlusDeCat.setOnClickListener(onPlusClic);

	        // Header and footer are added before setAdapter, which makes the ListView wrap the
	        // adapter in a HeaderViewListAdapter; getListPlacesAdapter relies on that wrapper.
	        listPacesView.addHeaderView(header);
	        
	        footerView = getActivity().getLayoutInflater().inflate(R.layout.progessbar_footer_list_view, null);
	        
	        // TODO 
	        // when changing to another list view, consider inflate the footer view just once in the onCreate
	        listPacesView.addFooterView(footerView);

	        ArrayList<Place> places = new ArrayList<Place>();	        
	        // case there are already data from a past search proximity request provide by the main UI
	        // activity in order avoid switching to nearby places screen to perform a new research wich would have implied
	        // a reload of all the items previously loaded
	        if(activitySwitcher.getProximityPlaces() != null){
	        	// Cached places are shown as they are and paging is turned off. Because the
	        	// adapter is then not empty, refresh asks the activity whether to search again
	        	// instead of always searching.
	        	moreItems = false;
	        	places = activitySwitcher.getProximityPlaces();
	        }
	        ListPlacesAdapter placesAdapter = new ListPlacesAdapter(getActivity(), places, btContextClickListener);	            

	        listPacesView.setAdapter(placesAdapter);
	        
	        listPacesView.setOnItemClickListener(itemClickListener);
	        
	        // setting the scroll listener
	        listPacesView.setOnScrollListener(new AbsListView.OnScrollListener() {
	            
	            @Override
	            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
	                
	            }
	            
	            @Override
	            public void onScroll(AbsListView view, int firstVisibleItem,
	                    int visibleItemCount, int totalItemCount) {
	                
	                boolean loadMore =
	                    firstVisibleItem + visibleItemCount >= totalItemCount;
	                
	                if(loadMore && (!lockLoading) && moreItems) {
	                    Log.i(TAG, "shoulload more..");
	                }
	            }
	        });
	        
	        // The footer starts hidden; the task's onStart shows it.
	        hideLoading();
	        return theView;
	    }
	    
	    @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        // Any host activity that does not implement IFragmentListener fails here with a
	        // ClassCastException.
	        try {
	            activitySwitcher = (IFragmentListener) activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString() + " must implement IfragmentSwitcher");
	        }
	    }
	    
	    @Override
	    public void onPrepareOptionsMenu(Menu menu) {
	    	super.onPrepareOptionsMenu(menu);
	    }
	    
	    @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    	// The menu is inflated only when the activity says this fragment owns the menu, which
	    	// keeps menus from several fragments from stacking.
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
	    			// Ids other than the search entry are passed to the default handling, which
	    			// decides the return value.
	    			ret = super.onOptionsItemSelected(item);
	    }
	    	
	    	return ret;
	    }

	    @Override
	    public void onResume() {
	    	super.onResume();
	    	// Lifecycle entry point for arriving on the screen: this sets up the action bar and
	    	// may trigger a refresh.
	    	onArrive();
	    }
	    
	    /**
	     * Returns true only when location is available and the coordinates are not both zero. When
	     * location is unavailable, it asks the activity to show a settings alert; when both
	     * coordinates are zero, it hides the footer.
	     */
	    private boolean checkGps(){
	    	Log.i(TAG, "checkGps");
	    	boolean ok = false;
	    	
	    	gpsTrack = activitySwitcher.getGpsTracker();
	        // check if GPS enabled		    
	        boolean canGps = gpsTrack.canGetLocation();
	        
	        if(!canGps){	        
	            // can't get location
	            // GPS or Network is not enabled
	            // Ask user to enable GPS/network in settings.
	            activitySwitcher.showLocalisationSettingsAlert();
	        }else{	        			
		        double latitude = gpsTrack.getLatitude();
		        double longitude = gpsTrack.getLongitude();
		        	 
		    	Log.i("ProximityActivity", "LAT = " + latitude + " // LON = " + longitude);
		    	TextView captionV = (TextView)theView.findViewById(R.id.list_suggested_head_caption_txt);
		    	// A location of exactly 0,0 is treated as undetermined. For example, lat 0 with
		    	// lon 2.35 passes, but lat 0 with lon 0 fails.
		    	if((latitude != 0) || (longitude != 0)){
		    		// the location is different from 0,0 which means the 
		    		// system has determined some coordinates
		    		String capStore = activitySwitcher.getProximityCation();
		    		// A null stored caption hides the caption view instead of showing empty text.
		    		if(capStore != null){
		    			captionV.setText(capStore);
		    		}else{
		    			// hide the caption
		    			captionV.setVisibility(View.GONE);
		    		}
		    		ok = true;
		    	}else{
		    		// coordinates invalid or not found
		    		Log.i("ProximityActivity", "coord indeterminees");
		    		hideLoading();		    		
		    	}
	        }
	        
	        return ok;
	    }
	    
	    /**
	     * Opens the details of a tapped place; repeated taps within 200 ms are ignored.
	     */
	    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
	        
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is the header row, so list position p maps to adapter item p - 1.
					// For example, the first place is at position 1 and maps to index 0.
					if(position > 0){ // needed because the header made the counter shift by once
						if(!lineClicked){
							Log.i(TAG, "clic is enabled");
							lineClicked = true;
							// FIXME: consider to delegate the management of line single clic to the adapter
							Place place = getListPlacesAdapter().getItem(position - 1);
							if(place != null){
								activitySwitcher.showPlaceDetails(place);
								
							}
							final Handler handler = new Handler();
							// re-enable clicks after 200ms
							Runnable deleclic = new Runnable() {
							    @Override
							    public void run() {
							    	lineClicked = false;
							    	Log.i(TAG, "RE enable clic");
							    }
							};
							// The Handler is created on the UI thread here, so the flag is cleared
							// on that same thread.
							handler.postDelayed(deleclic, 200);
							
						}else{
							Log.i(TAG, "clic is disabled");
						}
					}					
				}
		        
	    };  
	    
	    
	    /**
	     * Locks further loads before starting the task; the lock is released in the task's
	     * onFinish.
	     */
	    private void loadMoreItems(){	    	
	    	lockLoading = true;
	        
	        UISearchTask uiTask = buildUITask();
	        SearchPlaceTaskJackson task = new SearchPlaceTaskJackson(
	                                                        uiTask, 
	                                                        gpsTrack, 
	                                                        currOffset, 
	                                                        LIMIT);	        
	        task.execute();
	    }
	    
	    private void refresh(){
	    	
	    	// gpsOk starts as true, so when no refresh is needed the stored caption is shown
	    	// rather than the location error.
	    	boolean doRefresh, gpsOk, isRefresh;
	    	isRefresh = false;
	    	doRefresh = gpsOk = true;
	    	
	    	// An empty adapter means nothing has been loaded yet, so a search is always attempted.
	    	// A non-empty adapter, for example one filled from the activity cache, leaves the
	    	// decision to shouldRefreshProximity.
	    	if(getListPlacesAdapter().getCount() == 0){ // means this the first load of proximity
	    		doRefresh = true;
	    	}else{
	    		isRefresh = true;
	    		// we need to determine if the system should do as well a proximity refresh	    		    		
	    		doRefresh = activitySwitcher.shouldRefreshProximity();
	    		Log.i(TAG, "shouldRefreshProximity return " + doRefresh);	    			    		
	    	}
	    	
	    	
	    	// Location is checked only when a search is planned, so a screen that does not refresh
	    	// never shows the location alert.
	    	if(doRefresh){
	    		gpsOk = checkGps();
	    		if(!gpsOk){
	    			doRefresh = false;
	    		}
	    	}	    		    	
	    	
	    	// A failed location check replaces the caption with a "position could not be
	    	// determined" message.
	    	if(gpsOk){	    		
	    		// we refresh the caption
	    		String capStore = activitySwitcher.getProximityCation();
	    		updateCaption(capStore);	    			    			    			    			    	
	    	}else{  
	    		updateCaption("Le système n'a pas pu déterminer votre position");
	    	}
	    	
	    	if(doRefresh){
	    		Log.i(TAG, "Refreshing proximity");
	    		// A refresh always reloads from the first page, and addAllPlaces then replaces the
	    		// list content.
	    		currOffset = 0;
	    		// The "update in progress" caption is shown only when earlier results are still
	    		// displayed; on a first load the footer progress bar shows that loading is under
	    		// way.
	    		if(isRefresh){
	    			updateCaption("Mise à jours en cours ...");
	    		}
	    		loadMoreItems();	    		
	    	}else{	    	
	    		Log.i(TAG, "NOT Refreshing proximity");
	    	}	    		    		    	
	    }	  
	    
	    /**
	     * Builds the callback object through which the search task drives this fragment's state
	     * and views.
	     */
	    private UISearchTask buildUITask(){
	    	
	        UISearchTask task = new UISearchTask(this){
	        	

				@Override
				public void updateUi(int code, String message) {
					
				}
				
				

				@Override
				public void updateCaption(String caption) {					
					TextView captionV = (TextView)theView.findViewById(R.id.list_suggested_head_caption_txt);			
					captionV.setVisibility(View.VISIBLE);
					captionV.setText(caption);
					// Each caption set by the task is also stored in the activity, which is how
					// checkGps and refresh can show it again later.
					activitySwitcher.storeProximityCaption(caption);
				}

				@Override
				public void setMoreItems(boolean hasMore) {
					moreItems = hasMore;					
				}				
				
				@Override
				public void setCurrOffset(int currNextOffset) {
					currOffset  = currNextOffset;					
				}

				@Override
				public void onError(int code, String message) {
					// An error turns paging off and hides the footer.
					moreItems = false;
					hideLoading();				
				}

				@Override
				public void onStart() {
					showLoading();					
				}

				@Override
				public void onFinish() {
					// Releasing the lock here is what allows the next onArrive to refresh.
					hideLoading();
					ProximityFragment.this.setLockLoading(false);
					// we store current results into the activity
					ListPlacesAdapter adapter = getListPlacesAdapter();
					// The adapter's current items are copied into a new list and stored in the
					// activity, so that the next onCreateView can rebuild the list without a new
					// search.
					ArrayList<Place> placesArr = new ArrayList<Place>();
					for(int i = 0; i < adapter.getCount(); i++){
						placesArr.add(adapter.getItem(i));
					}
					activitySwitcher.storeProximityPlaces(placesArr);											
				}

				@Override
				public void addAllPlaces(List<Place> places) {
					// Clearing before adding makes each delivered batch replace what is shown
					// rather than append to it.
					getListPlacesAdapter().clear();
					getListPlacesAdapter().addAll(places);
					getListPlacesAdapter().notifyDataSetChanged();
				}
	            
	        };
	        
	        return task;
	    }

	    /////////////////////// DATA LOADING UTILITIES //////////////////////////////////    
	    
	    public void showLoading(){
	    	// footerView is set in onCreateView, so this and hideLoading need the view to exist
	    	// first.
	    	footerView.setVisibility(View.VISIBLE);
	    }
	    
		public void hideLoading(){
			footerView.setVisibility(View.GONE);
		}
		
		public ListPlacesAdapter getListPlacesAdapter(){
			// Holds only because a header and a footer were added before setAdapter; without that
			// wrapper this cast would fail.
			HeaderViewListAdapter headerAdap = (HeaderViewListAdapter) listPacesView.getAdapter();
			return (ListPlacesAdapter)headerAdap.getWrappedAdapter();
		}
		
		////////////////// VIEW  UTILITIES /////////////////////////////////////
		public void updateCaption(String caption){
			TextView captionV = (TextView)theView.findViewById(R.id.list_suggested_head_caption_txt);
			// A null caption hides the caption view; any other value shows it with that text.
			if(caption != null){
				captionV.setVisibility(View.VISIBLE);
				captionV.setText(caption);
			}else{
				captionV.setVisibility(View.GONE);
			}				
		}
		

	    /////////////// GETTERS AND SETTERS //////////////////////
		public int getCurrOffset() {
			return currOffset;
		}

		public void setCurrOffset(int currOffset) {
			this.currOffset = currOffset;
		}

		public boolean isMoreItems() {
			return moreItems;
		}

		public void setMoreItems(boolean moreItems) {
			this.moreItems = moreItems;
		}

		public boolean isLockLoading() {
			return lockLoading;
		}

		public void setLockLoading(boolean lockLoading) {
			this.lockLoading = lockLoading;
		}




	

/////////////////////////////////// Fragment collaboration messaging interface ///////////////

		@Override
		public CMessage onBackPressedEvent() {			
			// No special back handling; null is returned.
			return null;
		}

		@Override
		public CMessage onArrive() {
			getActivity().getActionBar().setDisplayShowCustomEnabled(false);
			getActivity().getActionBar().setDisplayShowTitleEnabled(true);
	    	getActivity().getActionBar().setTitle("A proximité");
	        activitySwitcher.upAble(false);
			// Records a view-displayed event for the nearby places screen on every arrival,
			// including each resume.
			Action trackAc = new Action(DefAction.type.viewDisplayed.name(), DefAction.value.nearbyPlacesView.name());
	    	((ApplicationCx)getActivity().getApplication()).getTraker().track(trackAc);
			
			// A search still in progress blocks a new refresh, so resuming during a load does not
			// start a second task.
			if(!lockLoading){
				refresh();
			}
			return null;
		}



		@Override
		public FragmentScreen getScreenName() {
			return FragmentScreen.PROXIMIY;
		}
	
	
}
