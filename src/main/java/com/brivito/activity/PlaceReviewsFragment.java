/*
 * Shows the reviews of one place as a paged list under a header of score bars. onCreate reads the
 * first ReviewsResult and the Place from the fragment arguments, and onCreateView draws the
 * header, wraps the first page in an adapter and adds a loading footer. When scrolling reaches the
 * end, loadMoreItems starts a SearchReviewTask. The callbacks built in buildUITask write back
 * moreItems, currOffset and reviewResult, and append each returned review to the adapter.
 * lockLoading lets only one request run at a time, and onResume sets the title and sends a
 * tracking action.
 */
package com.brivito.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.adapter.ListReviewPlaceAdapter;
import com.brivito.data.DataUtils;
import com.brivito.data.FragmentScreen;
import com.brivito.model.Place;
import com.brivito.model.reviews.Detail_score;
import com.brivito.model.reviews.Reviews;
import com.brivito.model.reviews.ReviewsResult;
import com.brivito.task.SearchReviewTask;
import com.brivito.traking.DefAction;
import com.brivito.traking.model.Action;
import com.brivito.traking.model.ParamPlaceId;
import com.brivito.uitask.UIReviewsTask;

public class PlaceReviewsFragment extends Fragment implements IFragCollaborator {

	final String TAG = "PlaceReviewsFragment";
	/**
	 * Count of reviews already in the list, sent as the offset of the next request; it starts at
	 * the size of the first page.
	 */
	private int currOffset = 0;
	/**
	 * Page size asked for on each load.
	 */
	private int LIMIT      = 10;
	private View footerView;
	/**
	 * When false, onScroll stops starting loads; it is set from the total, from the task, or on
	 * error.
	 */
	private boolean moreItems = true;
	/**
	 * Set before a task starts and cleared in onFinish, so the many onScroll calls during one
	 * request start no second task.
	 */
	private boolean lockLoading  = false;

	View view; 
	View headerView;
	ListView listViewReviews;

	IFragmentListener activitySwitcher;
	ReviewsResult reviewResult;
	Place place;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		this.reviewResult = (ReviewsResult) bundle.get("reviews");
		this.place = (Place) bundle.get("place");

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view  = inflater.inflate(R.layout.fragment_place_reviews, container, false);

		//Header
		View headerView = getActivity().getLayoutInflater().inflate(R.layout.header_place_reviews, null);

		TextView reviewGloHeadV = (TextView)headerView.findViewById(R.id.review_global_head_txt); 	reviewGloHeadV.setText("Global");

		RatingBar ratingBarV;
		// The main bar shows the global score; the same value is reused for the small bar next to
		// the review count.
		ratingBarV = (RatingBar)headerView.findViewById(R.id.review_user_rating_bar); 			ratingBarV.setRating(reviewResult.getGlobal_score().getScore());
		// Each detail score is matched by its code to one of five bars; a code not listed is
		// ignored, and a repeated code leaves the last value on its bar.
		for (Detail_score oneScore : reviewResult.getGlobal_score().getDetail_score()){
			String code = oneScore.getScore_code();
			//Cuisine
			if ("CUA".equals(code)) {
				RatingBar ratingDetV;
				ratingDetV = (RatingBar)headerView.findViewById(R.id.review_cuisine_rating_bar); 		ratingDetV.setRating(DataUtils.toFloat(oneScore.getScore_value()));
			}
			//Service
			if ("SEA".equals(code)) {
				RatingBar ratingDetV;
				ratingDetV = (RatingBar)headerView.findViewById(R.id.review_service_rating_bar); 		ratingDetV.setRating(DataUtils.toFloat(oneScore.getScore_value()));
			}
			//Ambiance
			if ("AMA".equals(code)) {
				RatingBar ratingDetV;
				ratingDetV = (RatingBar)headerView.findViewById(R.id.review_ambiance_rating_bar); 		ratingDetV.setRating(DataUtils.toFloat(oneScore.getScore_value()));
			}
			//Cadre decore
			if ("CDA".equals(code)) {
				RatingBar ratingDetV;
				ratingDetV = (RatingBar)headerView.findViewById(R.id.review_cadredecor_rating_bar); 	ratingDetV.setRating(DataUtils.toFloat(oneScore.getScore_value()));
			}
			//Qualite prix
			if ("QPA".equals(code)) {
				RatingBar ratingDetV;
				ratingDetV = (RatingBar)headerView.findViewById(R.id.review_qualiteprix_rating_bar); 	ratingDetV.setRating(DataUtils.toFloat(oneScore.getScore_value()));
			}
		}
		//set nb avis et etoile, BEGIN
		int nbRev = reviewResult.getNb_review();
		// The count is shown in parentheses: a total of 12 gives "(12)".
		TextView avisnbV = (TextView)headerView.findViewById(R.id.place_avis_nb); 				avisnbV.setText("("+nbRev+")");

		RatingBar ratingBarAvisV;
		ratingBarAvisV = (RatingBar)headerView.findViewById(R.id.place_avis_ratingbar); 		ratingBarAvisV.setRating(reviewResult.getGlobal_score().getScore());
		//set nb avis et etoile, END

		listViewReviews = (ListView)view.findViewById(R.id.place_list_avis_all);

		//add header
		listViewReviews.addHeaderView(headerView);

		//add loading footer
		footerView = getActivity().getLayoutInflater().inflate(R.layout.progessbar_footer_list_view, null);

		// The header and the footer are added before setAdapter, so the ListView wraps the adapter
		// in a HeaderViewListAdapter, as getListReviewsAdapter expects.
		listViewReviews.addFooterView(footerView);

		ListReviewPlaceAdapter adapter = new ListReviewPlaceAdapter( getActivity(), reviewResult.getReviews());

		// Example: a first page of 10 reviews with a total of 25 gives offset 10, and paging stays
		// on.
		currOffset = reviewResult.getReviews().size();
		int nbReviewsTotal = reviewResult.getNb_review();
		// With a total of 0 and an empty list, or a total already reached, paging never starts
		// and the loading footer is hidden.
		if(nbReviewsTotal <= currOffset){
			moreItems = false;
			hideLoading();
		}

		listViewReviews.setAdapter(adapter);

		listViewReviews.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount counts the header and the footer: with 10 reviews it is 12, so a
				// load starts once firstVisibleItem plus visibleItemCount reaches 12.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				if(loadMore && !lockLoading && moreItems ){
					loadMoreItems();
				}
			}
		});

		//bouton
		Button btErireAvis = (Button)view.findViewById(R.id.place_reviews_actions_ajoutavis);
		// With no reviews yet, the button gets a different label.
		if(nbRev==0){
			btErireAvis.setText("Soyez le premier à ajouter un avis");
		}
		btErireAvis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the review form is left to the host activity.
				activitySwitcher.showCreateReview(place);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		onArrive();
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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			activitySwitcher.backToPlaceDetails();		
			break;
		default:
			break;
		}
		// true is returned for every item, so this fragment consumes all menu clicks, not only
		// home.
		return true;
	}

	public void showLoading(){
		footerView.setVisibility(View.VISIBLE);
	}

	public  void hideLoading(){
		footerView.setVisibility(View.GONE);
	}

	private UIReviewsTask buildUITask() {
		UIReviewsTask uitask = new UIReviewsTask(getActivity()){

			@Override
			public void updateUi(int code, String description) {										

			}

			@Override
			public void setMoreItems(boolean hasMore) {
				// The task reports whether the server has more pages; false ends paging.
				moreItems = hasMore;
			}

			@Override
			public void setCurrOffset(int currNextOffset) {
				// The task gives the offset for the next page, which loadMoreItems sends next
				// time.
				currOffset = currNextOffset;
			}

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onFinish() {
				hideLoading();
				lockLoading = false;
			}

			@Override
			public void onError(int code, String description) {
				// An error stops paging for this screen and hides the footer.
				moreItems = false;
				hideLoading();
				Toast.makeText(getActivity(), "Une erreur est survenue lors de la recherche", Toast.LENGTH_LONG).show();
			}

			@Override
			public void addReviews(Reviews reviews) {
				// Reviews go into the wrapped adapter; notifyDataSetChanged makes the list redraw
				// with the new rows.
				getListReviewsAdapter().add(reviews);
				getListReviewsAdapter().notifyDataSetChanged();
			}

			@Override
			public void setReviewsResult(ReviewsResult reviewsResult) {
				// Replacing reviewResult means the next request takes its place id from the latest
				// result.
				reviewResult = reviewsResult;
			}		

		};
		return uitask;
	}

	private void loadMoreItems(){
		lockLoading = true;
		UIReviewsTask uitask = this.buildUITask();
		// Each load asks for LIMIT reviews starting at currOffset, e.g. offset 10 and limit 10 for
		// the second page.
		SearchReviewTask task = new SearchReviewTask(uitask, reviewResult.getPlace_id(), currOffset, LIMIT);
		task.execute();
	}


	public ListReviewPlaceAdapter getListReviewsAdapter(){     
		// The cast holds only because a header and a footer were added, which makes getAdapter
		// return the wrapper.
		return (ListReviewPlaceAdapter)((HeaderViewListAdapter)listViewReviews.getAdapter()).getWrappedAdapter();
	}

	@Override
	public CMessage onBackPressedEvent() {
		return null;
	}

	@Override
	public CMessage onArrive() {
		getActivity().getActionBar().setTitle("Avis");	
		// The tracking action records the view shown and the place id.
		Action trackAc = new Action(DefAction.type.viewDisplayed.name(), DefAction.value.placeReviewsView.name(), new ParamPlaceId(place.getPlace_id()));
		((ApplicationCx)getActivity().getApplication()).getTraker().track(trackAc);

		return null;
	}

	@Override
	public FragmentScreen getScreenName() {
		return FragmentScreen.PLACE_REVIEWS;
	}

}
