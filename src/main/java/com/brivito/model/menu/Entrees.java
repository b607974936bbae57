package com.brivito.model.menu;

/**
 * A starter of a menu, in Elements. Same label, description and price as any menu line.
 */
public class Entrees extends MenuPlaceItem {

	private static final long serialVersionUID = 8889141701944942173L;

}
