package com.brivito.model.menu;

/**
 * A cheese of a menu, in Elements. Same label, description and price as any menu line.
 */
public class Fromages extends MenuPlaceItem {

	private static final long serialVersionUID = 4450987352913648146L;

}
