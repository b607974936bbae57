/*
 * Lists the reviews written by one user. Each row shows the reviewed place rather than the
 * reviewer: its name, cut like in the places list, its medium picture with a category asset, then
 * the score, title and text. A ViewHolder in the tag keeps the view lookups to one per inflated
 * row.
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
import com.brivito.data.ThumbsCat;
import com.brivito.model.reviews.Reviews;
import com.brivito.views.SimpleWebImageView;

import java.util.List;

/**
 * Adapter pour l' affichage d' une liste de review pour un utilisateur
 * 
 */
public class ListUserReviewAdapter extends ArrayAdapter<Reviews> {

	private final Activity context;
	/**
	 * The same list is given to the ArrayAdapter parent; each row's review comes from it by
	 * position.
	 */
	private final List<Reviews> reviews;

	public ListUserReviewAdapter(Activity context, List<Reviews> reviews) {
		super(context, R.layout.adapter_user_reviews, reviews);
		this.context = context;

		this.reviews = reviews;
	}

	/**
	 * Holder de l'item
	 */
	static class ViewHolder {
		protected TextView placeName;
		protected RatingBar ratingBarV;
		protected SimpleWebImageView webImageView;
		protected TextView reviewTitleV;
		protected TextView reviewBodyV;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(R.layout.adapter_user_reviews, null);
			// Creation de l'holder ...
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.placeName = (TextView) view.findViewById(R.id.review_place_name);
			viewHolder.ratingBarV = (RatingBar) view.findViewById(R.id.review_rate);
			viewHolder.webImageView = (SimpleWebImageView) view.findViewById(R.id.review_place_thumb);
			viewHolder.reviewTitleV = (TextView) view.findViewById(R.id.review_title);
			viewHolder.reviewBodyV = (TextView) view.findViewById(R.id.review_body);
			view.setTag(viewHolder);
		} else {
			view = convertView;
		}
			
		ViewHolder holder = (ViewHolder) view.getTag();

		Reviews review =   reviews.get(position);
		String placeName = review.getPlace().getName();
		// The limit comes from ListPlacesAdapter so place names are cut the same way in both
		// lists: 30 characters become 25 plus "...".
		if(placeName!=null&&placeName.length()>ListPlacesAdapter.MAX_PLACE_NAME_LEN)
			placeName = placeName.substring(0, ListPlacesAdapter.MAX_PLACE_NAME_LEN) + "...";
		holder.placeName.setText(placeName);
		
		String urlPics= review.getPlace().getMedium_picture();
		// Uses the big thumbnail asset for the category, matching the medium picture, where the
		// places list uses the list-size asset.
		String assetPath = ThumbsCat.getPlaceBigThumbPathForCat(review.getPlace().getPlace_type_id());
		holder.webImageView.setImageSrc(urlPics, assetPath);
	
		holder.ratingBarV.setRating(review.getScore());
		holder.reviewTitleV.setText(review.getReview_title());
		holder.reviewBodyV.setText(review.getReview_text());
		
		return view;
	}
}
