/*
 * Callback contract through which reviews reach the UI. A full ReviewsResult or extra Reviews are
 * delivered here, loading start and end are signalled, and errors arrive as a code and message.
 * Paging is tracked through the more-items flag and the current offset.
 */
package com.brivito.uitask;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.brivito.model.reviews.Reviews;
import com.brivito.model.reviews.ReviewsResult;

public abstract class UIReviewsTask extends UITask {

	public UIReviewsTask() {
		super();
	}

	public UIReviewsTask(Activity activity) {
		super(activity);
	}

	public UIReviewsTask(Fragment frag) {
		super(frag);
	}

	public abstract void setReviewsResult(ReviewsResult reviewsResult);

	public abstract void addReviews(Reviews reviews);

	/**
	 * Activer l'indicateur de chargement
	 */
	public abstract void onStart();

	/**
	 * Désactiver l'indicateur de chargement
	 */
	public abstract void onFinish();

	public abstract void onError(int code, String message);

	public abstract void setMoreItems(boolean moreItems);
	
	public abstract void setCurrOffset(int offset);
}
