package com.brivito.traking.model;

import java.util.List;

/**
 * The tracked actions of one device, sent as the "log" object of the log call.
 */
public class Log {

	private String device_id;
	private List<Action> actions;

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

}
