/*
 * Mutable holder pairing a place id with a search-mode string, exposed through plain getters and
 * setters.
 */
package com.brivito.traking.model;

public class Param {
	
	Integer place_id;
	String searchMode;
	
	
	public Integer getPlace_id() {
		return place_id;
	}
	public void setPlace_id(Integer place_id) {
		this.place_id = place_id;
	}
	public String getSearchMode() {
		return searchMode;
	}
	public void setSearchMode(String searchMode) {
		this.searchMode = searchMode;
	}

}
