/*
 * Lists the reviews of one place. Each row shows the reviewer's avatar, username and review count,
 * the score, how long ago the review was written, and the review title and text. Each inflated row
 * keeps a ViewHolder in its tag, so later calls only rebind data.
 */
package com.brivito.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivito.R;
import com.brivito.data.ReviewDateAgo;
import com.brivito.model.reviews.Reviews;
import com.brivito.views.SimpleWebImageView;

import java.util.List;

/**
 * Adapter pour l' affichage d' une liste de review pour un place
 * 
 */
public class ListReviewPlaceAdapter extends ArrayAdapter<Reviews> {

	private final Activity context;
	/**
	 * The same list is given to the ArrayAdapter parent and read here by position.
	 */
	private final List<Reviews> reviews;

	public ListReviewPlaceAdapter(Activity context, List<Reviews> reviews) {
		super(context, R.layout.adapter_reviews_place, reviews);
		this.context = context;

		this.reviews = reviews;
	}

	/**
	 * Holder de l'item
	 */
	static class ViewHolder {
		protected SimpleWebImageView webImageView;
		protected TextView userPseudoV;
		protected RatingBar ratingBarV;
		protected TextView userNbAvisV;
		protected TextView dateAvisAgo;
		protected TextView reviewTitleV;
		protected TextView reviewBodyV;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(R.layout.adapter_reviews_place, null);
			// Creation de l'holder ...
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.webImageView = (SimpleWebImageView) view.findViewById(R.id.review_user_thumb);
			viewHolder.userPseudoV = (TextView) view.findViewById(R.id.review_user_pseudo);
			viewHolder.ratingBarV = (RatingBar) view.findViewById(R.id.review_user_rating_bar);
			viewHolder.userNbAvisV = (TextView) view.findViewById(R.id.review_user_nbavis);
			viewHolder.dateAvisAgo = (TextView) view.findViewById(R.id.review_user_avis_date);
			viewHolder.reviewTitleV = (TextView) view.findViewById(R.id.review_title);
			viewHolder.reviewBodyV = (TextView) view.findViewById(R.id.review_body);
			view.setTag(viewHolder);
		} else {
			view = convertView;
		}
			
		ViewHolder holder = (ViewHolder) view.getTag();

		Reviews review =   reviews.get(position);

		// The reviewer's small picture URL is passed to SimpleWebImageView together with the local
		// avatar_logout drawable.
		holder.webImageView.setImageSrc(review.getUser().getSmall_picture(), R.drawable.avatar_logout);
		holder.userPseudoV.setText(review.getUser().getUsername());
		holder.ratingBarV.setRating(review.getScore());
		// The reviewer's total review count is suffixed with " avis", so 12 shows as "12 avis".
		holder.userNbAvisV.setText(review.getUser().getNb_reviews() + " avis");	
		String dateReview= review.getReview_date();
		// The raw date string from the review is turned into relative text by ReviewDateAgo before
		// display.
		String ago= ReviewDateAgo.getDateAgo(dateReview);
		holder.dateAvisAgo.setText(ago);
		holder.reviewTitleV.setText(review.getReview_title());
		holder.reviewBodyV.setText(review.getReview_text());
		
		return view;
	}
}
