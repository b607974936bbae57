/*
 * Serializable bean grouping a list of Characteristics under a family code and label. The setters
 * store the references they are given, and every field stays null until it is set.
 */
package com.brivito.model;

import java.io.Serializable;
import java.util.List;

public class Additional_characteristics implements Serializable  {

	private static final long serialVersionUID = -6280418495989307527L;

	private List<Characteristics> characteristics;
	private String family_code;
	private String family_label;
	public List<Characteristics> getCharacteristics() {
		return characteristics;
	}
	public void setCharacteristics(List<Characteristics> characteristics) {
		this.characteristics = characteristics;
	}
	public String getFamily_code() {
		return family_code;
	}
	public void setFamily_code(String family_code) {
		this.family_code = family_code;
	}
	public String getFamily_label() {
		return family_label;
	}
	public void setFamily_label(String family_label) {
		this.family_label = family_label;
	}

	
}
