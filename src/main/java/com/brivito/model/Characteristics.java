package com.brivito.model;

import java.io.Serializable;

/**
 * One characteristic of a place inside an Additional_characteristics family, e.g. code "TER",
 * label "Terrasse".
 */
public class Characteristics implements Serializable {

	private static final long serialVersionUID = 6175817969044069413L;

	private String code;
	private String label;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
