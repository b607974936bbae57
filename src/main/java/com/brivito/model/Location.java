package com.brivito.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The location of a search as the server echoes it in search.location (not
 * android.location.Location). Its shape is not fixed: an object maps to type, label and value,
 * unknown keys skipped; a plain string maps to value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Location implements Serializable {

	private static final long serialVersionUID = -8773819506554199522L;

	private String type;
	private String label;
	private String value;

	public Location() {
	}

	public Location(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
