package com.brivito.model.menu;

import java.io.Serializable;

/**
 * One line of a place menu: a whole menu or one of its dishes. PlaceMenuFragment fills it from the
 * JSON keys label, description and price.
 */
public class MenuPlaceItem implements Serializable {

	private static final long serialVersionUID = 5283841061154038722L;

	private String label;
	private String description;
	private String price;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
