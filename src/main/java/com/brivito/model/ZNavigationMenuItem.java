package com.brivito.model;

/**
 * One entry of the navigation drawer: an icon drawable and a title string, both resource ids.
 */
public class ZNavigationMenuItem {

	private final int iconResId;
	private final int titleResId;

	public ZNavigationMenuItem(int iconResId, int titleResId) {
		this.iconResId = iconResId;
		this.titleResId = titleResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public int getTitleResId() {
		return titleResId;
	}

}
