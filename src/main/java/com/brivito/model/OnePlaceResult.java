/*
 * Serializable wrapper around a single Place; the package-private field stays null until it is
 * set.
 */
package com.brivito.model;

import java.io.Serializable;

/**
 * A place details
 */
public class OnePlaceResult implements Serializable {

	private static final long serialVersionUID = -2169423391448868799L;

	Place place;

	public Place getPlace() {
		return place;
	}

	public void setPlace(Place place) {
		this.place = place;
	}

}
