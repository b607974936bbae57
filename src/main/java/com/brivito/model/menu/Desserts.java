package com.brivito.model.menu;

/**
 * A dessert of a menu, in Elements. Same label, description and price as any menu line.
 */
public class Desserts extends MenuPlaceItem {

	private static final long serialVersionUID = 5695740298838393366L;

}
