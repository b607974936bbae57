/*
 * Holds what the user entered for "quoi" and "ou" and turns it into search arguments.
 * getQuoiForSearch, getOuForSearch and getSortForSearch each build one argument, combining these
 * fields with user preferences read through UConfig using the stored Context. getQuoiForSearch and
 * getKeywordForSearch also overwrite quoiKeyword as a side effect. The autocomplete flags choose
 * between autocompleted args and typed labels, and searchInZone together with setGeoCoord replaces
 * the "ou" argument with a box.
 */
package com.brivito.data;

import android.content.Context;

import com.brivito.preference.KeyPref;
import com.brivito.preference.UConfig;

import java.io.Serializable;

public class SearchParam implements Serializable {
	private static final long serialVersionUID = 7503000909706108674L;

	/**
	 * Being transient, the context is not serialized, so a deserialized instance has a null
	 * context until setContext is called. The preference reads in getFilterQuoi and
	 * getSortForSearch use this context.
	 */
	transient Context context;
	// données saisie par l'utilisateur
	String quoiArg; // peut correspondre à un label ou à une
	// requête du style cat:... theme:xx
	String quoiLabel;
	String ouArg;// peut correspondre à un label
	String ouLabel;// peut correspondre à un label

	/**
	 * Box corners, read only by getOuForSearch when searchInZone is true, and written out in the
	 * order ullat, ullon, lrlat, lrlon.
	 */
	double ullat;
	double ullon;
	double lrlat;
	double lrlon;
	boolean searchInZone = false;
	/**
	 * getOuForSearch treats this label like an empty one and sends no "ou" argument.
	 */
	public final String LIEU_ACTUEL = "Lieu actuel";

	/**
	 * When true, the matching Arg field is sent as is; when false, the typed label is used
	 * instead.
	 */
	boolean quoiAutocomplete = true;
	boolean ouAutocomplete = true;

	// donnée d'interface construire à partir des précédentes
	String quoiKeyword;
	String ouKeyword;// peut correspondre à un label
	String sort;

	public SearchParam() {
		super();
		// Defaults ouLabel so the search bar text has a location before anything is entered.
		this.ouLabel = LIEU_ACTUEL;
	}

	public SearchParam(String quoiArg, String quoiLabel, String ouArg,
			String ouLabel) {
		super();
		this.quoiArg = quoiArg;
		this.quoiLabel = quoiLabel;
		this.ouArg = ouArg;
		// A null or whitespace-only ouLabel falls back to LIEU_ACTUEL; ouArg is stored unchanged
		// in every case.
		if (ouLabel == null || ouLabel.trim().length() == 0)
			this.ouLabel = LIEU_ACTUEL;
		else
			this.ouLabel = ouLabel;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getQuoiKeyword() {
		return quoiKeyword;
	}

	public void setQuoiKeyword(String quoiKeyword) {
		this.quoiKeyword = quoiKeyword;
	}

	public String getOuKeyword() {
		return ouKeyword;
	}

	public void setOuKeyword(String ouKeyword) {
		this.ouKeyword = ouKeyword;
	}

	public String getQuoiArg() {
		return quoiArg;
	}

	public void setQuoiArg(String quoiArg) {
		this.quoiArg = quoiArg;
	}

	public String getQuoiLabel() {
		return quoiLabel;
	}

	public void setQuoiLabel(String quoiLabel) {
		this.quoiLabel = quoiLabel;
	}

	public boolean isQuoiAutocomplete() {
		return quoiAutocomplete;
	}

	public void setQuoiAutocomplete(boolean quoiAutocomplete) {
		this.quoiAutocomplete = quoiAutocomplete;
	}

	public boolean isOuAutocomplete() {
		return ouAutocomplete;
	}

	public void setOuAutocomplete(boolean ouAutocomplete) {
		this.ouAutocomplete = ouAutocomplete;
	}

	public String getOuArg() {
		return ouArg;
	}

	public void setOuArg(String ouArg) {
		this.ouArg = ouArg;
	}

	public String getOuLabel() {
		return ouLabel;
	}

	public void setOuLabel(String ouLabel) {
		this.ouLabel = ouLabel;
	}

	public String getQuoiForSearch() {
		// s'il vient des autocomplete
		String quoisearch;
		// With autocomplete on, quoiArg becomes the main filter and quoiKeyword is cleared.
		// Otherwise the typed label goes to quoiKeyword and the filter holds only preference
		// constraints. Either way quoiKeyword is overwritten, which changes what getQuoiKeyword
		// returns.
		if (quoiAutocomplete) {
			quoiKeyword = null;
			quoisearch = getFilterQuoi(quoiArg);

		} else {
			quoiKeyword = quoiLabel;
			quoisearch = getFilterQuoi(null);
		}
		return quoisearch;
	}

	/**
	 * Ajout des prefs filtre utilisateur
	 * 
	 * @param mainFilter
	 * @return
	 */
	private String getFilterQuoi(String mainFilter) {
		// Appends the main filter, then the price, type and open-today preference terms, each only
		// when its preference is non-null. Example: "theme:RES" with price "2" and type "FAM"
		// gives "theme:RES,tree:the.RES-fac.PRI-fac.PR2,tree:the.RES/fac.OCC/fac.FAM".
		String filterArgFiltre = "";
		if (mainFilter != null) {
			filterArgFiltre = mainFilter;
		}
		// ajoute une contrainte sur le filtre prix si filtre pref
		String prixFiltre = UConfig.getUserInfo(getContext(),
				KeyPref.KEY_USER_FILTRE_PRIX);
		if (prixFiltre != null) {
			// A comma is inserted only when the string already has more than one character, so a
			// first term gets no leading comma.
			if (filterArgFiltre.length() > 1) {
				filterArgFiltre += ",";
			}
			filterArgFiltre += FiltrePrixPref.getFilter(prixFiltre);
		}

		// s'il y a contrainte sur le type place
		// filtre pref
		String typeFiltre = UConfig.getUserInfo(getContext(),
				KeyPref.KEY_USER_FILTRE_TYPE);
		if (typeFiltre != null) {
			if (filterArgFiltre.length() > 1) {
				filterArgFiltre += ",";
			}
			filterArgFiltre += FiltreTypePlace.getFilter(typeFiltre);
		}
		// s'il y a contrainte sur ouvert uniquement
		String openTodayFiltre = UConfig.getUserInfo(getContext(),
				KeyPref.KEY_USER_FILTRE_OPEN_TODAY);
		if (openTodayFiltre != null) {
			if (filterArgFiltre.length() > 1) {
				filterArgFiltre += ",";
			}
			// The open-today preference value is appended verbatim, without any mapping.
			filterArgFiltre += openTodayFiltre;
		}
		return filterArgFiltre;
	}

	public String getKeywordForSearch() {
		// Uses the same keyword rule as getQuoiForSearch without building a filter, and returns
		// null when autocomplete is on.
		if (quoiAutocomplete) {
			quoiKeyword = null;
		} else {
			quoiKeyword = quoiLabel;
		}
		return quoiKeyword;
	}

	public String getOuForSearch() {
		String ousearch;
		if (isSearchInZone()) {
			// Zone search takes priority over ouArg and ouLabel. Example: 48.9, 2.2, 48.8, 2.4
			// give "geo_box:48.9|2.2|48.8|2.4".
			ousearch = "geo_box:" + ullat + "|" + ullon + "|" + lrlat + "|"
					+ lrlon;
		} else {
			if (ouAutocomplete) {
				ousearch = ouArg;
			} else {
				// Calling LIEU_ACTUEL.equals first accepts a null label, and the null test runs
				// before trim. A current-location or blank label gives null, so no place term is
				// sent.
				if (LIEU_ACTUEL.equals(ouLabel) || ouLabel == null
						|| "".equals(ouLabel.trim())) {
					ousearch = null;
				} else {
					ousearch = "keyword:" + ouLabel;
				}
			}
		}

		return ousearch;
	}

	public String getSortForSearch() {
		// Resetting to "" on each call means a removed preference leaves no earlier sort behind.
		// The result is also kept in sort for toString.
		sort = "";
		// applique le tri choisi dans les prefs utilisateur
		String currTri = UConfig.getUserInfo(getContext(),
				KeyPref.KEY_USER_TRI_PAR);
		if (currTri != null) {
			sort = TriMainPref.getFilter(currTri);
		}
		return sort;
	}

	public boolean isSearchInZone() {
		return searchInZone;
	}

	public void setSearchInZone(boolean searchInZone) {
		this.searchInZone = searchInZone;
	}

	public void setGeoCoord(double ullat, double ullon, double lrlat,
			double lrlon) {
		this.ullat = ullat;
		this.ullon = ullon;
		this.lrlat = lrlat;
		this.lrlon = lrlon;
	}

	public String getSearchBarText() {
		// si l'argument Ou n'est pas saisie alors on le positionne à lieu
		// courant
		if (getOuLabel() == null || getOuLabel().trim().length() == 0) {
			setOuLabel(LIEU_ACTUEL);
		}
		String txt;

		if (quoiLabel == null) {
			txt = "Saisir vos critères";
		} else {
			txt = getQuoiLabel() + " - " + getOuLabel();
		}
		return txt;
	}

	@Override
	public String toString() {
		// Leaves out the context, the coordinates and searchInZone.
		return "SearchParam [quoiArg=" + quoiArg + ", quoiLabel=" + quoiLabel
				+ ", ouArg=" + ouArg + ", ouLabel=" + ouLabel
				+ ", quoiAutocomplete=" + quoiAutocomplete
				+ ", ouAutocomplete=" + ouAutocomplete + ", quoiKeyword="
				+ quoiKeyword + ", ouKeyword=" + ouKeyword + ", sort=" + sort
				+ "]";
	}

}
