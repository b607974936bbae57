package com.brivito.model.favorites;

import com.brivito.model.Place;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One list of places, e.g. status_code "FAV". nb_item is the total count of the list, while places
 * holds only the current page. The user info call names the count nb_items, which is read too.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListItem {

	private String status_code;
	@JsonAlias("nb_items")
	private int nb_item;
	private List<Place> places;

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	public int getNb_item() {
		return nb_item;
	}

	public void setNb_item(int nb_item) {
		this.nb_item = nb_item;
	}

	public List<Place> getPlaces() {
		return places;
	}

	public void setPlaces(List<Place> places) {
		this.places = places;
	}

}
