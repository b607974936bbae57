/*
 * Defines the theme categories as ZSimpleBean constants and lists them in listAll. Each constant
 * is built from a French text, a null, a comma-separated theme:/tree: query string and a drawable
 * resource.
 */
package com.brivito.data;

import com.brivito.R;
import com.brivito.model.ZSimpleBean;

import java.util.ArrayList;

public class ThemeRubrique {

	/**
	 * NONE is null and is not added to listAll, so listAll holds seven entries in declaration
	 * order.
	 */
	public static final ZSimpleBean NONE = null;

	public static final ZSimpleBean RESTAURANT = new ZSimpleBean("Restaurant",
			null, "theme:RES", R.drawable.ic_cat_resto);

	public static final ZSimpleBean CAFE = new ZSimpleBean("Café", null,
			"theme:BAR,tree:the.BAR-fac.BGE-gli.CAF",R.drawable.ic_cat_cafes);

	public static final ZSimpleBean En_CAS = new ZSimpleBean("En-cas", null,
			"theme:BAR,tree:the.BAR-fac.BGE-gli.SALF",R.drawable.ic_cat_encas);

	public static final ZSimpleBean BAR = new ZSimpleBean("Bar", null,
			"theme:BAR,tree:the.BAR-fac.BGE-gli.BAR", R.drawable.ic_cat_bar);

	public static final ZSimpleBean VIE_NOCTURNE = new ZSimpleBean(
			"Vie nocture", null, "theme:NOC", R.drawable.ic_cat_vienocturne);

	public static final ZSimpleBean HOTEL = new ZSimpleBean("Hôtel", null,
			"theme:HOT", R.drawable.ic_cat_hotel);

	public static final ZSimpleBean CULTURE_LOISIR = new ZSimpleBean(
			"Culture et loisirs", null, "theme:CUL", R.drawable.ic_cat_loisir);

	public static ArrayList<ZSimpleBean> listAll;
	static {
		listAll = new ArrayList<ZSimpleBean>();

		listAll.add(RESTAURANT);
		listAll.add(CAFE);
		listAll.add(En_CAS);
		listAll.add(BAR);
		listAll.add(VIE_NOCTURNE);
		listAll.add(HOTEL);
		listAll.add(CULTURE_LOISIR);
	}

}
