/*
 * Holds the four place-detail menu entries as constants and, during static initialization, adds
 * them to listAll in display order.
 */
package com.brivito.data;

import com.brivito.R;
import com.brivito.model.ZSimpleBean;

import java.util.ArrayList;

public class PlaceDetailMenuBody {

	public static final ZSimpleBean ITINERAIRE = new ZSimpleBean(
			"Itinéraire", null, null, R.drawable.ic_itineraire);

	public static final ZSimpleBean CARTE_MENU = new ZSimpleBean("Carte et menus",
			null, null, R.drawable.ic_cartemenus);

	public static final ZSimpleBean PHOTO = new ZSimpleBean("Photos", null, null,
			R.drawable.ic_photos);

	public static final ZSimpleBean PLUS_INFO = new ZSimpleBean("Plus d'informations",
			null, null, R.drawable.ic_informations);
	
	public static ArrayList<ZSimpleBean> listAll;
	static {
		// listAll holds the same instances as the constants, so a change to an entry shows through
		// both.
		listAll = new ArrayList<ZSimpleBean>();
		 listAll.add(ITINERAIRE);
		 listAll.add(CARTE_MENU);
		 listAll.add(PHOTO);
		 listAll.add(PLUS_INFO);
	}

}
