/*
 * Builds the fixed navigation drawer list once, during static initialization, pairing each
 * drawable selector with a title string resource.
 */
package com.brivito.data;

import com.brivito.R;
import com.brivito.model.ZNavigationMenuItem;

import java.util.ArrayList;

public final class NavigationDrawerMenu {

	public static final int MENU_PROXIMITE_INDEX = 0;
	public static final int MENU_SEARCH_INDEX = 1;
	public static final int MENU_PROFILE_INDEX = 2;
	public static final int MENU_AJOUTAVIS_INDEX = 3;

	static final ZNavigationMenuItem menuProximite = new ZNavigationMenuItem(
			R.drawable.drawer_menu_selector_proximite, R.string.menu_proximite_title);

	static final ZNavigationMenuItem menuSearch = new ZNavigationMenuItem(
			R.drawable.drawer_menu_selector_search, R.string.menu_search_title);

	static final ZNavigationMenuItem menuProfile = new ZNavigationMenuItem(
			R.drawable.drawer_menu_selector_profile, R.string.menu_profile_title);

	static final ZNavigationMenuItem menuAjoutAvis = new ZNavigationMenuItem(
			R.drawable.drawer_menu_selector_avis, R.string.menu_avis_title);

	public static ArrayList<ZNavigationMenuItem> drawerMenu;

	static {
		// Each add uses an index constant as its position. This works only because the calls run
		// in ascending order, with each index equal to the list size at that moment; reordering
		// them would throw IndexOutOfBoundsException. The constants then give each item's position
		// in drawerMenu.
		drawerMenu = new ArrayList<ZNavigationMenuItem>();

		drawerMenu.add(MENU_PROXIMITE_INDEX, menuProximite);
		drawerMenu.add(MENU_SEARCH_INDEX, menuSearch);
		drawerMenu.add(MENU_PROFILE_INDEX, menuProfile);
		drawerMenu.add(MENU_AJOUTAVIS_INDEX, menuAjoutAvis);

	}

}
