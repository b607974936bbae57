/*
 * Callback contract for showing place search results. Places are appended in batches through
 * addAllPlaces, and a caption string can be replaced. Start, finish, error, more-items and offset
 * hooks match those of the reviews contract.
 */
package com.brivito.uitask;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.brivito.model.Place;

import java.util.List;

public abstract class UISearchTask extends UITask {

	public UISearchTask() {
		super();
	}

	public UISearchTask(Activity activity) {
		super(activity);
	}

	public UISearchTask(Fragment frag) {
		super(frag);
	}

	/**
	 * Activer l'indicateur de chargement
	 */

	public abstract void onStart();

	/**
	 * Désactiver l'indicateur de chargement
	 */
	public abstract void onFinish();

	public abstract void addAllPlaces(List<Place> places);

	public abstract void updateCaption(String caption) ;

	public abstract void onError(int code, String message) ;
	
	public abstract void setMoreItems(boolean moreItems);
	
	public abstract void setCurrOffset(int offset);

}
