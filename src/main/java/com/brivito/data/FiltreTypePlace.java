/*
 * Maps place-type preference codes to search filter terms and to French labels. getFilter is a
 * plain typePlace lookup, so an unknown or null code gives null, while getLabel gives an empty
 * string.
 */
package com.brivito.data;

import java.util.HashMap;

public class FiltreTypePlace {
    public static final String AFFAIRE = "AFF";
    public static final String FAMILLE = "FAM";
    public static final String ROMANTIQUE = "COU";
    public static final String AMI = "FRI";
    public static final String SOLO = "SOL";

    /**
     * For two codes the filter suffix differs from the key: AMI maps to fac.TET, and ROMANTIQUE
     * maps to car.ROM under fac.CAD.
     */
    static public HashMap<String, String> typePlace = new HashMap<String, String>();
    static {
	typePlace.put(AFFAIRE, "tree:the.RES/fac.OCC/fac."+AFFAIRE );
	typePlace.put(AMI , "tree:the.RES/fac.OCC/fac.TET" );
	typePlace.put(ROMANTIQUE , "tree:the.RES/fac.CAD/car.ROM" );
	typePlace.put(FAMILLE , "tree:the.RES/fac.OCC/fac.FAM" );
	typePlace.put(SOLO , "tree:the.RES/fac.OCC/fac.SOL" );
    }

    public static String getFilter(String filtreArg) {
	return typePlace.get(filtreArg);
    }

    public static String getLabel(String filtreArg) {
	String out = "";
	if (AFFAIRE.equals(filtreArg)) {
	    out = "Affaires";
	} else if (AMI.equals(filtreArg)) {
	    out = "Entre amis";
	} else if (ROMANTIQUE.equals(filtreArg)) {
	    out = "Romantique";
	} else if (FAMILLE.equals(filtreArg)) {
	    out = "En famille";
	} else if (SOLO.equals(filtreArg)) {
	    out = "En solo";
	}

	return out;
    }
}
