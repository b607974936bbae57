/*
 * Serializable response holding the search metadata, a caption and a single list of places.
 */
package com.brivito.model;

import java.io.Serializable;
import java.util.List;

public class SearchResult implements Serializable {

	private static final long serialVersionUID = -8281691927699751060L;
	
	/**
	 * Set from input or by code; nothing in this class fills it.
	 */
	private String caption; //The empty value of grouped places
	private Search search;
	private List<Place>places;
	 

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Search getSearch() {
		return search;
	}

	public void setSearch(Search search) {
		this.search = search;
	}

	/**
	 * Both accessor pairs read and write the same places field, so whichever setter runs last
	 * wins, and serialization writes the one list under both "suggested_places" and "places".
	 */
	public List<Place> getSuggested_places() {
		return places;
	}

	public void setSuggested_places(List<Place> suggested_places) {
		this.places = suggested_places;
	}

  public List<Place> getPlaces() {
    return places;
  }

  public void setPlaces(List<Place> suggested_places) {
    this.places = suggested_places;
  }

}
