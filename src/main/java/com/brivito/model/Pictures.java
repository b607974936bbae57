/*
 * Serializable bean for one picture: three size variants as strings plus a caption. Jackson
 * ignores the caption, so only code can fill or read it.
 */
package com.brivito.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Jackson skips "caption" both when reading and when writing JSON, so getCaption returns null
 * unless setCaption is called.
 */
@JsonIgnoreProperties({ "caption" })
public class Pictures implements Serializable {

	private static final long serialVersionUID = 4466817517054973047L;

	private String caption;
	private String small_picture;
	private String medium_picture;
	private String large_picture;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getLarge_picture() {
		return large_picture;
	}

	public void setLarge_picture(String large_picture) {
		this.large_picture = large_picture;
	}

	public String getMedium_picture() {
		return medium_picture;
	}

	public void setMedium_picture(String medium_picture) {
		this.medium_picture = medium_picture;
	}

	public String getSmall_picture() {
		return small_picture;
	}

	public void setSmall_picture(String small_picture) {
		this.small_picture = small_picture;
	}

}
