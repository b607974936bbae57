/*
 * Shows the user's favorite places as a paged list and opens a place's details when a row is
 * tapped. Scrolling to the end of the list runs a SearchFavoritesPlaceTaskJackson with the current
 * offset and a page size of 10. Its UISearchTask callbacks append places, update currOffset and
 * moreItems, toggle the loader and release lockLoading, so scrolling starts only one page request
 * at a time. A tap looks the place up again by id through SearchPlaceByIdTask and, when that
 * yields a place, hands it to the host activity. onCreateView must run before any loading, since
 * every callback uses the list and loader views it finds.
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
import android.widget.ListView;
import android.widget.Toast;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.adapter.ListPlacesAdapter;
import com.brivito.data.FragmentScreen;
import com.brivito.model.Place;
import com.brivito.task.SearchFavoritesPlaceTaskJackson;
import com.brivito.task.SearchPlaceByIdTask;
import com.brivito.traking.DefAction;
import com.brivito.traking.model.Action;
import com.brivito.uitask.UIObjectTask;
import com.brivito.uitask.UISearchTask;

import java.util.ArrayList;
import java.util.List;

public class UserFavoritesFragment extends Fragment implements IFragCollaborator
{
	final String TAG = "UserFavoritesFragment";
	
	/**
	 * Host activity, cast in onAttach; menu ownership, back, up and place-detail requests all go
	 * through it.
	 */
	IFragmentListener activitySwitcher;

	View view;
	
	View loaderIndic;
	
	/**
	 * Offset of the next page; starts at 0 and is afterwards set from the search task's
	 * setCurrOffset callback.
	 */
	private int currOffset = 0;
	/**
	 * Page size passed to each favorites request.
	 */
	private int LIMIT = 10;

	/**
	 * Cleared when the task reports no further pages or fails; while false, scrolling never loads.
	 */
	private boolean moreItems = true;
	/**
	 * True from the start of a page request until the task's onFinish, so repeated scroll
	 * callbacks cannot start overlapping requests.
	 */
	private boolean lockLoading = false;
	
	private ListView listFavorisView;
	
	// to prevent double view detail
	boolean lineClicked = false;

	// place result searched
	Place resultPlace;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected on this
		// fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_user_favorites, container, false);
		
		listFavorisView = (ListView) view.findViewById(R.id.favorites_list_places);
		// The adapter starts empty and pages are appended to it; getListPlacesAdapter reads it
		// back with a cast, so it must stay a ListPlacesAdapter.
		ListPlacesAdapter placesAdapter = new ListPlacesAdapter(getActivity(), new ArrayList<Place>(),null);
		listFavorisView.setAdapter(placesAdapter);
		listFavorisView.setOnItemClickListener(itemClickListener);
		listFavorisView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// True once the last row is on screen: with 10 rows and rows 2 to 9 visible, 2 + 8
				// >= 10. An empty list gives 0 + 0 >= 0, so the first scroll callback starts the
				// first page.
				boolean loadMore = firstVisibleItem + visibleItemCount>=totalItemCount;
				if (loadMore && !lockLoading && moreItems)
				{
					Log.i("ProximityActivity","shoulload more..");
					loadMoreItems();
				}
			}
		});
		
		loaderIndic = view.findViewById(R.id.loader_indicator);
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// Fails at attach time if the host is not an IFragmentListener, wrapping the cast
			// error with the activity's name.
			this.activitySwitcher = (IFragmentListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement IfragmentSwitcher");
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{	
		// The fragment adds to the menu only when the host says it owns the menu; otherwise the
		// menu is left untouched.
		if (activitySwitcher.shouldHandleMenu(this))
		{
			super.onCreateOptionsMenu(menu, inflater);
			
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		if (activitySwitcher.shouldHandleMenu(this))
		{
			switch (item.getItemId())
			{
			case android.R.id.home:
				activitySwitcher.back();
				break;
			default:
				break;
			}
			// The item counts as consumed whenever this fragment owns the menu, including items
			// other than home.
			result = true;
		}
		return result;
	}
	
	private void loadMoreItems()
	{
		// Set before the task is built so scroll callbacks arriving while it runs do not start a
		// second request.
		lockLoading = true;
		Log.i(TAG, "loadMoreItems : currOffset=" + currOffset);
		UISearchTask uiTask = buildUITask();
		SearchFavoritesPlaceTaskJackson task = new SearchFavoritesPlaceTaskJackson(uiTask, currOffset, LIMIT);
		task.execute();
	}
	
	private UISearchTask buildUITask()
	{
		// The callbacks route the task's results into this fragment's fields and views; updateUi
		// and updateCaption are ignored.
		UISearchTask task = new UISearchTask(this)
		{
			@Override
			public void updateUi(int code, String message)
			{
			}

			@Override
			public void updateCaption(String message)
			{
			}
			
			@Override
			public void setMoreItems(boolean moreItems)
			{
				UserFavoritesFragment.this.moreItems = moreItems;
			}

			@Override
			public void setCurrOffset(int currOffset)
			{
				UserFavoritesFragment.this.currOffset = currOffset;
			}

			@Override
			public void onError(int code, String message)
			{
				// An error stops paging and hides the loader; lockLoading is released only if
				// onFinish also runs.
				UserFavoritesFragment.this.moreItems = false;
				hideLoading();
			}

			@Override
			public void onStart()
			{
				showLoading();
			}

			@Override
			public void onFinish()
			{
				hideLoading();
				// Releasing the lock here is what lets the next scroll to the end fetch another
				// page.
				UserFavoritesFragment.this.setLockLoading(false);
			}
			
			@Override
			public void addAllPlaces(List<Place> placesResult)
			{
				// Appends the page after the rows already shown and redraws the list.
				getListPlacesAdapter().addAll(placesResult);
				getListPlacesAdapter().notifyDataSetChanged();
			}
			
		};
		return task;
	}
	
	public void showLoading()
	{
		loaderIndic.setVisibility(View.VISIBLE);
	}

	public void hideLoading()
	{
		loaderIndic.setVisibility(View.GONE);
	}
	
	public ListPlacesAdapter getListPlacesAdapter()
	{
		// Valid only after onCreateView has created the list and its adapter.
		return (ListPlacesAdapter) listFavorisView.getAdapter();
	}

	public int getCurrOffset()
	{
		return currOffset;
	}

	public void setCurrOffset(int currOffset)
	{
		this.currOffset = currOffset;
	}

	public boolean isMoreItems()
	{
		return moreItems;
	}

	public void setMoreItems(boolean moreItems)
	{
		this.moreItems = moreItems;
	}

	public boolean isLockLoading()
	{
		return lockLoading;
	}

	public void setLockLoading(boolean lockLoading)
	{
		this.lockLoading = lockLoading;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so the action bar is reset and a view event is tracked each time
		// the user returns here.
		onArrive();
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// lineClicked ignores taps on any row for 200 ms after one is accepted, so a quick
			// double tap starts only one lookup.
			if (position >= 0 && !lineClicked) {
				lineClicked = true;

				Place place = getListPlacesAdapter().getItem(position);
				// Only the row's id is used; the place is fetched again before its details are
				// shown.
				loadPlace(place.getPlace_id());

				// Created on the UI thread, where click callbacks run, so the 200 ms reset also
				// runs there.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						lineClicked = false;
					}
				}, 200);
				
			}
		}
	};
	
	@Override
	public CMessage onBackPressedEvent()
	{
		return null;
	}
	
	@Override
	public CMessage onArrive()
	{
		getActivity().getActionBar().setTitle("Favoris");
		getActivity().getActionBar().setDisplayShowCustomEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		// Enables the up arrow, which onOptionsItemSelected turns into a back request.
		activitySwitcher.upAble(true);
		
		// Records a view-displayed event for the favorites screen on the application's tracker.
		Action trackAc = new Action(DefAction.type.viewDisplayed.name(), DefAction.value.userFavoritesView.name());
		((ApplicationCx)getActivity().getApplication()).getTraker().track(trackAc);
		return null;
	}

	/**
	 * load place details
	 * @param id
	 */
	private void loadPlace(int id)
	{
		UIObjectTask uiTask = buildUiPlacetask();
		SearchPlaceByIdTask task = new SearchPlaceByIdTask(uiTask, id);
		task.execute();
	}

	private UIObjectTask buildUiPlacetask()
	{
		UIObjectTask uitask = new UIObjectTask(getActivity())
		{

			@Override
			public void updateUi(int code, String message)
			{
				//do nothing
			}

			@Override
			public void setObject(Object object)
			{
				// A null result leaves resultPlace as onStart cleared it.
				if (object != null)
				{
					resultPlace = (Place) object;
				}
			}

			@Override
			public void onStart()
			{
				// Each lookup starts without the place a previous one found.
				resultPlace = null;
				showLoading();
			}

			@Override
			public void onFinish()
			{
				hideLoading();
				// Details open only if setObject received a non-null place during this lookup;
				// otherwise the user sees a "not found" toast.
				if (resultPlace != null)
				{
					activitySwitcher.showPlaceDetails(resultPlace);
				}
				else
				{
					Toast.makeText(getActivity(), "Lieu non trouvé", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(int code, String message)
			{
				// An error only hides the loader; no details or toast appear unless onFinish also
				// runs.
				hideLoading();
			}
		};
		return uitask;
	}

	@Override
	public FragmentScreen getScreenName()
	{
		return FragmentScreen.USER_FAVORITES;
	}
}
