package com.brivito.activity;

import com.brivito.data.FragmentScreen;

public interface IFragCollaborator {
	
	/**
	 * Flags a fragment returns to steer back handling. All default to false.
	 */
	public static class CMessage{
		
		public boolean doNothing=false;
		public boolean doBack=false;
		
		
		// pour back immediat apres demande (back / haut)
		public boolean doBackImmediate=false;
	}
	
	
	public FragmentScreen getScreenName();
	
	
	/**
	 * est appelé quand appui du back (cotes matériel
	 * Avant d'executer le back 
	 * @return un  Message pour override si necessaire
	 */
	public CMessage onBackPressedEvent();
	/**
	 * Sur élévation du fragment :
	 * Mise à jour des options (dont visibilité up), titre, custom ...(reseter et/ou mettre à jour tout si necessaire malgré tag
	 */
	public CMessage onArrive();
	
}
