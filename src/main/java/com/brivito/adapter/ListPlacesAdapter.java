/*
 * Shows places in a list with two row layouts, one of them for sponsored places, chosen per
 * position so that recycled rows keep the layout of their type. Each row is filled from a Place:
 * the name cut to a fixed length, a type label that for "RES" places is extended with the main
 * subtype, an optional distance, a thumbnail with a category asset, the rating, the review count
 * and the address. The places list is the caller's. clear and addAll change that list without
 * notifying, so the list view updates only when the caller notifies it.
 */
package com.brivito.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivito.R;
import com.brivito.data.ThumbsCat;
import com.brivito.model.Place;
import com.brivito.model.Place_subtypes;
import com.brivito.views.PlaceWebImageView;

import java.util.List;

/**
 * Adapteur de la liste des place
 * 
 */
public class ListPlacesAdapter extends BaseAdapter {

	/**
	 * Longer names are cut to 25 characters plus "...", 28 in all; ListUserReviewAdapter uses the
	 * same limit.
	 */
	public static final int MAX_PLACE_NAME_LEN = 25;
	public static final int TYPE_LAYOUT_NORMAL = 0;
	/**
	 * Layout types must run from 0 to getViewTypeCount minus 1, so the values are chained: normal
	 * 0, sponsor 1, count 2.
	 */
	public static final int TYPE_LAYOUT_SPONSOR = TYPE_LAYOUT_NORMAL + 1;
	public static final int TYPE_LAYOUT_COUNT = TYPE_LAYOUT_SPONSOR + 1;

	private final Activity context;
	private final List<Place> places;

	/**
	 * One listener for all rows; each row's button carries its position in its tag so the listener
	 * can tell which place was tapped.
	 */
	View.OnClickListener btContextClickListener;

	public ListPlacesAdapter(Activity context, List<Place> places, View.OnClickListener btCtxtListener) {
		super();
		this.context = context;
		this.places = places;

		this.btContextClickListener = btCtxtListener;
	}

	@Override
	public int getItemViewType(int position) {
		final Place place = places.get(position);
		return place.isSponsored() ?  TYPE_LAYOUT_SPONSOR : TYPE_LAYOUT_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_LAYOUT_COUNT;
	}

	static class ViewHolder {
		protected TextView placeNameV;
		protected ImageView ctxMenuImgV;
		protected TextView placeTypeLabelV;

		protected View distanceFromCtn;
		protected TextView placeDistanceFromV;
		protected ImageView placeDistanceFromRibbonV;
		
		protected RatingBar ratingBarV;
		protected TextView nbReviewsV;
		protected TextView placeAddressV;

		protected PlaceWebImageView webImageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup view = null;
		if (convertView == null) {
			final LayoutInflater inflator = context.getLayoutInflater();

			// The layout is chosen from this position's type; the list only hands back a
			// convertView of the same type, so a reused row already has the right layout.
			final int layoutType = getItemViewType(position);

			view = (ViewGroup) inflator.inflate((layoutType == TYPE_LAYOUT_SPONSOR?R.layout.adapter_row_places_sponsor:R.layout.adapter_row_places), null);
			// Creation de l'holder ...
			final ViewHolder viewHolder = new ViewHolder();
			// Ajout des composants graphique correponsdants dans un holder
			// pour
			// ne pas les retrouver a chaque fois
			viewHolder.placeNameV = (TextView) view.findViewById(R.id.place_name);
			viewHolder.ctxMenuImgV = (ImageView) view.findViewById(R.id.place_ctx_menu);
			viewHolder.placeTypeLabelV = (TextView) view.findViewById(R.id.place_type_label);
			viewHolder.distanceFromCtn=view.findViewById(R.id.place_distance_from_layout);
			viewHolder.placeDistanceFromV = (TextView) view.findViewById(R.id.place_distance_from);
			viewHolder.placeDistanceFromRibbonV = (ImageView) view.findViewById(R.id.place_distance_from_ribbon);
			viewHolder.webImageView = (PlaceWebImageView) view.findViewById(R.id.place_thumb);
			viewHolder.ratingBarV = (RatingBar) view.findViewById(R.id.ratingbar);
			viewHolder.nbReviewsV = (TextView) view.findViewById(R.id.place_nb_ratings);
			viewHolder.placeAddressV = (TextView) view.findViewById(R.id.place_address);
			view.setTag(viewHolder);
		} else {
			view = (ViewGroup) convertView;
		}
		// Recuperaton de l'objet holder
		ViewHolder holder = (ViewHolder) view.getTag();
		// position de l'item
		final Place place = places.get(position);

		String placeName = place.getName();
		// A 30-character name shows as its first 25 characters followed by "..."; null names are
		// passed on as they are.
		if (placeName != null && placeName.length() > MAX_PLACE_NAME_LEN)
			placeName = placeName.substring(0, MAX_PLACE_NAME_LEN) + "...";
		holder.placeNameV.setText(placeName);
		// The listener is fixed for the adapter's lifetime, so every row takes the same branch and
		// hidden buttons never need to be shown again.
		if (btContextClickListener != null) {
			holder.ctxMenuImgV.setOnClickListener(btContextClickListener);
			holder.ctxMenuImgV.setTag(position);
		} else
			holder.ctxMenuImgV.setVisibility(View.GONE);
		String placeLabel = place.getPlace_type_label();

		// Only places of type id "RES" get the first subtype flagged as main appended in lower
		// case; for example, the label "Restaurant" with the subtype "Italien" gives "Restaurant -
		// italien".
		if ("RES".equals(place.getPlace_type_id())) {
			List<Place_subtypes> subTypes = place.getPlace_subtypes();
			if (subTypes != null) {
				for (Place_subtypes sub : subTypes) {
					if (sub.getMain_subtype()) {
						String subLable = sub.getSubtype_label();
						if (subLable != null)
							placeLabel += " - " + subLable.toLowerCase();
						break;
					}
				}
			}
		}
		holder.placeTypeLabelV.setText(placeLabel);

		// -1 means no known distance; both branches set visibility because a recycled row may come
		// from a place with the other case.
		int meterDist = place.getDistanceTo();
		if (meterDist != -1) {
			String dist = meterDist + "m";
			// Above 1000 metres the value is shown in km with one decimal: 1500 gives "1.5km" (the
			// separator follows the default locale), while exactly 1000 stays "1000m".
			if (meterDist > 1000)
				dist = String.format("%.1f", ((float) meterDist) / 1000) + "km";
			holder.placeDistanceFromV.setText(dist);
			holder.distanceFromCtn.setVisibility(View.VISIBLE);
			holder.placeDistanceFromRibbonV.setVisibility(View.VISIBLE);
		} else
		{
			holder.distanceFromCtn.setVisibility(View.GONE);
			holder.placeDistanceFromRibbonV.setVisibility(View.GONE);
		}
		String imgUrl = place.getSmall_picture();
		// The category asset of the place type is passed along with the picture URL to
		// PlaceWebImageView.
		String assetPath = ThumbsCat.getPlaceListThumbPathForCat(place.getPlace_type_id());
		holder.webImageView.setImageSrc(imgUrl, assetPath);
		holder.ratingBarV.setRating(place.getRating().floatValue());
		holder.nbReviewsV.setText(place.getNb_reviews() + " avis");
		holder.placeAddressV.setText(place.getAddress());
		return view;
	}

	@Override
	public int getCount() {
		return places.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		places.clear();
	}

	public void addAll(List<Place> newPlaces) {
		places.addAll(newPlaces);
	}

	@Override
	public Place getItem(int position) {
		// Unlike getView, an out-of-range position returns null here instead of throwing.
		return (places != null && places.size() > position) ? places.get(position) : null;
	}
}
