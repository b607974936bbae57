/*
 * Maps place category codes to relative image paths for default thumbnails, in two sizes: a large
 * one and a small list one. A static block fills two HashMaps once, at class load, keyed by the
 * enum constants' name() strings. The two getters look up a code in one map and fall back to a
 * generic path when the code is null or has no entry. Several codes share one path, so each map's
 * values repeat. Nothing else in this file writes to the maps after the static block.
 */
package com.brivito.data;

import java.util.HashMap;
import java.util.Map;

public class ThumbsCat {

	/**
	 * The seven main category codes; each has its own big and list image constant, and its name()
	 * is the key used in both maps.
	 */
	public static enum Cat {
		RES, BAR, CAF, SAL, NOC, HOT, CUL;
	};

	/**
	 * Further codes that borrow the images of a main category rather than having their own files;
	 * lookups match the exact upper-case name, so "cas" would not find CAS.
	 */
	public static enum CatOther {
		ALI, BAN, BPR, CAB, CAS, CDH, CDJ, CLR, CPA, DIS, GAL, GDA, GIT, HO1, MUS, MUZ;
	};

	// RES: Restaurants
	static final String RES_BIG = "place/dafault_big_thumb/defaut_photo_big_restaurant.png";
	static final String RES_LIST = "place/default_list_thumb/RES_restaurant.png";
	// BAR: Bar ou brasserie
	static final String BAR_BIG = "place/dafault_big_thumb/defaut_photo_big_bars.png";
	static final String BAR_LIST = "place/default_list_thumb/BAR_bars.png";
	// CAF
	static final String CAF_BIG = "place/dafault_big_thumb/defaut_photo_big_cafe.png";
	static final String CAF_LIST = "place/default_list_thumb/CAF_cafe.png";
	// SAL: Salon de thé ou glacier
	static final String SAL_BIG = "place/dafault_big_thumb/defaut_photo_big_encas.png";
	/**
	 * SAL's list image is the same file as ALI_LIST, so SAL and ALI show the same list thumbnail
	 * even though they are separate constants.
	 */
	static final String SAL_LIST = "place/default_list_thumb/ALI_alimentation.png";
	// NOC: Vie nocturne
	static final String NOC_BIG = "place/dafault_big_thumb/defaut_photo_big_vienocturne.png";
	static final String NOC_LIST = "place/default_list_thumb/NOC_nocturne.png";
	// HOT: Hôtel
	static final String HOT_BIG = "place/dafault_big_thumb/defaut_photo_big_hotel.png";
	static final String HOT_LIST = "place/default_list_thumb/HOT_hotel.png";
	// CUL: Vie culturelle
	static final String CUL_BIG = "place/dafault_big_thumb/defaut_photo_big_culture.png";
	static final String CUL_LIST = "place/default_list_thumb/CUL_culture.png";

	/**
	 * Fallbacks the getters return when a code is null or absent from the matching map.
	 */
	static final String DEFAULT_BIG = "place/dafault_big_thumb/defaut_big_600.png";
	static final String DEFAULT_LIST = "place/default_list_thumb/generic.png";
	static final String ALI_LIST = "place/default_list_thumb/ALI_alimentation.png";// besoins
																					// / Alimentation

	static Map<String, String> mapPathList;
	static Map<String, String> mapPathBig;

	static {
		// List
		mapPathList = new HashMap<String, String>();
		mapPathList.put(Cat.RES.name(), RES_LIST);
		mapPathList.put(Cat.BAR.name(), BAR_LIST);
		mapPathList.put(Cat.CAF.name(), CAF_LIST);
		mapPathList.put(Cat.SAL.name(), SAL_LIST);
		mapPathList.put(Cat.NOC.name(), NOC_LIST);
		mapPathList.put(Cat.HOT.name(), HOT_LIST);
		mapPathList.put(Cat.CUL.name(), CUL_LIST);

		// ALI gets a list image only; mapPathBig has no ALI entry, so its big thumbnail is
		// DEFAULT_BIG. BPR, though declared in CatOther, is in neither map and always gets both
		// defaults.
		mapPathList.put(CatOther.ALI.name(), ALI_LIST);
		mapPathList.put(CatOther.BAN.name(), BAR_LIST);// banque
		mapPathList.put(CatOther.CAB.name(), NOC_LIST);// cabaret
		mapPathList.put(CatOther.CAS.name(), NOC_LIST);// casino
		mapPathList.put(CatOther.CDH.name(), HOT_LIST);// chambre d'hôtes
		mapPathList.put(CatOther.CDJ.name(), NOC_LIST);// casino de jeux
		mapPathList.put(CatOther.CLR.name(), NOC_LIST);// concert
		mapPathList.put(CatOther.CPA.name(), NOC_LIST);// piste auto
		mapPathList.put(CatOther.DIS.name(), NOC_LIST);// discothèque
		mapPathList.put(CatOther.GAL.name(), CUL_LIST);// galerie
		mapPathList.put(CatOther.GDA.name(), CUL_LIST);// galerie d'art
		mapPathList.put(CatOther.GIT.name(), HOT_LIST);// gîte
		mapPathList.put(CatOther.HO1.name(), HOT_LIST);// hotel
		mapPathList.put(CatOther.MUS.name(), CUL_LIST);// musée
		mapPathList.put(CatOther.MUZ.name(), CUL_LIST);// musée

		// Big
		mapPathBig = new HashMap<String, String>();
		mapPathBig.put(Cat.RES.name(), RES_BIG);
		mapPathBig.put(Cat.BAR.name(), BAR_BIG);
		mapPathBig.put(Cat.CAF.name(), CAF_BIG);
		mapPathBig.put(Cat.SAL.name(), SAL_BIG);
		mapPathBig.put(Cat.NOC.name(), NOC_BIG);
		mapPathBig.put(Cat.HOT.name(), HOT_BIG);
		mapPathBig.put(Cat.CUL.name(), CUL_BIG);

		mapPathBig.put(CatOther.BAN.name(), BAR_BIG);// bars
		mapPathBig.put(CatOther.CAB.name(), NOC_BIG);// cabaret
		mapPathBig.put(CatOther.CAS.name(), NOC_BIG);// casino
		mapPathBig.put(CatOther.CDH.name(), HOT_BIG);// chambre d'hôtes
		mapPathBig.put(CatOther.CDJ.name(), NOC_BIG);// casino de jeux
		mapPathBig.put(CatOther.CLR.name(), NOC_BIG);// concert
		mapPathBig.put(CatOther.CPA.name(), NOC_BIG);// piste auto
		mapPathBig.put(CatOther.DIS.name(), NOC_BIG);// discothèque
		mapPathBig.put(CatOther.GAL.name(), CUL_BIG);// galerie
		mapPathBig.put(CatOther.GDA.name(), CUL_BIG);// galerie d'art
		mapPathBig.put(CatOther.GIT.name(), HOT_BIG);// gîte
		mapPathBig.put(CatOther.HO1.name(), HOT_BIG);// hotel
		mapPathBig.put(CatOther.MUS.name(), CUL_BIG);// musée
		mapPathBig.put(CatOther.MUZ.name(), CUL_BIG);// musée
	}

	/**
	 * Starts from DEFAULT_BIG and replaces it only on a hit: "CAS" gives NOC_BIG, while "BPR",
	 * "ALI", "cas" or null all give DEFAULT_BIG.
	 */
	public static String getPlaceBigThumbPathForCat(String catStr) {
		String thumbRes = DEFAULT_BIG;
		if (catStr != null) {
			String thumbResMap = mapPathBig.get(catStr);
			if (thumbResMap != null) {
				thumbRes = thumbResMap;
			}
		}

		return thumbRes;
	}

	/**
	 * Same lookup against the list map, so "ALI" gives ALI_LIST here while the big getter returns
	 * the default for it.
	 */
	public static String getPlaceListThumbPathForCat(String catStr) {
		String thumbRes = DEFAULT_LIST;
		if (catStr != null) {
			String thumbResMap = mapPathList.get(catStr);
			if (thumbResMap != null) {
				thumbRes = thumbResMap;
			}
		}

		return thumbRes;
	}
}
