/*
 * Serializable bean holding three string filter values, theme, ouvert and facette_arbo, with plain
 * accessors. Search holds a list of these but tells Jackson to ignore its "filters" property.
 */
package com.brivito.model;

import java.io.Serializable;

public class Filters implements Serializable {

	private static final long serialVersionUID = -4523976395334750532L;

	private String theme;
	private String ouvert;
	private String facette_arbo;

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getOuvert() {
		return ouvert;
	}

	public void setOuvert(String ouvert) {
		this.ouvert = ouvert;
	}

	public String getFacette_arbo() {
		return facette_arbo;
	}

	public void setFacette_arbo(String facette_arbo) {
		this.facette_arbo = facette_arbo;
	}

}
