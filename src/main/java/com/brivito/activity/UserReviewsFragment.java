/*
 * Shows the user's reviews filtered by the status given in the fragment arguments, loading them
 * page by page as the list is scrolled to its end. Each request runs a UserGetReviewTask with the
 * status, currOffset and a page size of 10. Its UIReviewsTask callbacks add reviews one at a time,
 * update the offset and moreItems, toggle the loader and release lockLoading. The status also
 * picks the label in the action bar title, which is set again on every resume.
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
import android.widget.ListView;
import android.widget.Toast;

import com.brivito.R;
import com.brivito.adapter.ListUserReviewAdapter;
import com.brivito.data.FragmentScreen;
import com.brivito.data.ReviewStatusKeyLabel;
import com.brivito.model.reviews.Reviews;
import com.brivito.model.reviews.ReviewsResult;
import com.brivito.task.UserGetReviewTask;
import com.brivito.uitask.UIReviewsTask;

import java.util.ArrayList;

public class UserReviewsFragment extends Fragment implements IFragCollaborator {

	final String TAG = "UserReviewsFragment";

	IFragmentListener activitySwitcher;
	/**
	 * Status key read from the arguments under "status"; the arguments must be present when
	 * onCreate runs, or the fragment fails there.
	 */
	String reviewStatus;

	View view;

	View loaderIndic;

	/**
	 * Offset of the next page; starts at 0 and is afterwards set from the task's setCurrOffset
	 * callback.
	 */
	private int currOffset = 0;
	private int LIMIT = 10;

	/**
	 * Cleared when the task reports no more pages or fails; while false, scrolling never loads.
	 */
	private boolean moreItems = true;
	/**
	 * Held from the start of a request until onFinish so repeated scroll callbacks cannot overlap
	 * requests.
	 */
	private boolean lockLoading = false;

	ListView listViewReviews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reviewStatus = (String) getArguments().get("status");
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_user_reviews, container,
				false);

		listViewReviews = (ListView) view.findViewById(R.id.userreviews_list);

		ListUserReviewAdapter adapter = new ListUserReviewAdapter(getActivity(),
				new ArrayList<Reviews>());
		// Assign adapter to ListView
		listViewReviews.setAdapter(adapter);

		listViewReviews.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True once the last row is visible: 3 + 7 >= 10 for ten rows. An empty list gives
				// 0 + 0 >= 0, so the first page loads on the first scroll callback.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				if (loadMore && !lockLoading && moreItems) {
					loadMoreItems();
				}
			}
		});

		loaderIndic = view.findViewById(R.id.loader_indicator);

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// There is no menu-ownership check here: home always goes back and every item is reported
		// as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			activitySwitcher.back();
			break;
		default:
			break;
		}
		return true;
	}

	private UIReviewsTask buildUITask() {
		UIReviewsTask uitask = new UIReviewsTask(getActivity()) {

			@Override
			public void updateUi(int code, String message) {

			}

			@Override
			public void setMoreItems(boolean moreItems) {

				UserReviewsFragment.this.moreItems = moreItems;
			}

			@Override
			public void setCurrOffset(int currOffset) {

				UserReviewsFragment.this.currOffset = currOffset;

			}

			@Override
			public void onStart() {


				showLoading();

			}

			@Override
			public void onFinish() {

				hideLoading();
				// Only onFinish releases the lock, which lets the next scroll to the end fetch
				// another page.
				lockLoading = false;
			}

			@Override
			public void onError(int code, String message) {

				// Errors stop paging for good and tell the user with a toast.
				UserReviewsFragment.this.moreItems = false;

				hideLoading();
				Toast.makeText(getActivity(),
						"Une erreur est survenue lors de la recherche",
						Toast.LENGTH_LONG).show();

			}

			@Override
			public void addReviews(Reviews reviews) {

				// Each call appends a single Reviews entry and redraws the list.
				getListReviewsAdapter().add(reviews);
				getListReviewsAdapter().notifyDataSetChanged();

			}


			@Override
			public void setReviewsResult(ReviewsResult reviewsResult) {
				// do nothing

			}

		};

		return uitask;
	}

	public void showLoading() {
		loaderIndic.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		loaderIndic.setVisibility(View.GONE);
	}

	private void loadMoreItems() {
		lockLoading = true;

		UIReviewsTask uitask = buildUITask();

		// The status filter travels with every page request, so all pages belong to the same
		// status.
		UserGetReviewTask task = new UserGetReviewTask(uitask, reviewStatus,
				currOffset, LIMIT);
		task.execute();
		
	}

	public ListUserReviewAdapter getListReviewsAdapter() {
		return (ListUserReviewAdapter) listViewReviews.getAdapter();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try // make sure parent activity implements IFragmentListener
		{
			this.activitySwitcher = (IFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IfragmentSwitcher");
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
		// Title is "Avis " followed by the label ReviewStatusKeyLabel gives for the status key.
		getActivity().getActionBar().setTitle(
				"Avis " + ReviewStatusKeyLabel.getLabel(reviewStatus));
		getActivity().getActionBar().setDisplayShowCustomEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		activitySwitcher.upAble(true);
		return null;
	}

	@Override
	public FragmentScreen getScreenName()
	{
		return FragmentScreen.USER_REVIEWS;
	}
}
