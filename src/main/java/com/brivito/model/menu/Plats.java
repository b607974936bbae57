package com.brivito.model.menu;

/**
 * A main course of a menu, in Elements. Same label, description and price as any menu line.
 */
public class Plats extends MenuPlaceItem {

	private static final long serialVersionUID = 4329555906830344665L;

}
