package com.brivito.traking.model;

import com.brivito.data.DataUtils;

/**
 * One tracked user action, e.g. type "viewDisplayed", value "placeView". The two constructors used
 * by the app stamp date with the current time ("yyyy-MM-dd HH:mm:ss"); the no-arg one is for
 * Jackson, which reads the stored date back.
 */
public class Action {

	private String type;
	private String value;
	private Param param;
	private String date;

	public Action() {
	}

	public Action(String type, String value) {
		this(type, value, null);
	}

	public Action(String type, String value, Param param) {
		this.type = type;
		this.value = value;
		this.param = param;
		this.date = DataUtils.formatDateTrack();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Param getParam() {
		return param;
	}

	public void setParam(Param param) {
		this.param = param;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
