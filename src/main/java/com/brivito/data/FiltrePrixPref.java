/*
 * Turns a stored price-level preference into a search filter term, PREFIX followed by the number,
 * and into a label of euro signs.
 */
package com.brivito.data;

public class FiltrePrixPref {
	
	private final static String PREFIX ="tree:the.RES-fac.PRI-fac.PR";
	public static Integer  max = 5 ;

	public static String getFilter(String filtreArg){
		String out = null;
		Integer val = DataUtils.toInteger(filtreArg);
		if(val != null){
			out = PREFIX + val.toString();
		}
		return out;
		}
	
	public static String getLabel(String filtreArg){
		String out = "";
		try{
			if(filtreArg != null){
			int nivPrix = Integer.parseInt(filtreArg);
			// The loop is inclusive, so the label has nivPrix + 1 signs: "2" gives "€€€". Null,
			// non-numeric or negative input gives "".
			for (int i = 0; i <= nivPrix ; i++) {
				 out += "€";
			}
			}
		}
		 catch(Exception e){
			}
		
		return out;
		
	}
}
