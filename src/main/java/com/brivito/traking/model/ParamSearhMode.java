package com.brivito.traking.model;

public class ParamSearhMode extends Param
{
	/**
	 * Only searchMode is set here ("map" or "list"); place_id stays null unless set later.
	 */
	public ParamSearhMode(String searchMode)
	{
		this.searchMode = searchMode;
	}

}
