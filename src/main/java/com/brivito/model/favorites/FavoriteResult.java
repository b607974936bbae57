package com.brivito.model.favorites;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The user's lists of places. Only the first list, the favourites, is used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FavoriteResult {

	private List<ListItem> lists;

	public List<ListItem> getLists() {
		return lists;
	}

	public void setLists(List<ListItem> lists) {
		this.lists = lists;
	}

}
