/*
 * Holds one menu's dishes as four lists grouped by course, filled by Jackson from JSON where the
 * desserts, plats and fromages setters read capitalized keys. Nothing is defaulted, so a list that
 * the JSON lacks stays null.
 */
package com.brivito.model.menu;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class Elements implements Serializable {

    private static final long serialVersionUID = -2871163741911111008L;

    /**
     * Each list is null until its setter runs, and the getters return the stored list itself, so
     * callers must handle null.
     */
    private List<Desserts> desserts;
    private List<Entrees> entrees;
    private List<Fromages> fromages;
    private List<Plats> plats;

    /**
     * 
     * @return The desserts
     */
    public List<Desserts> getDesserts() {
        return desserts;
    }

    /**
     * 
     * @param desserts
     *            The Desserts
     */
    @JsonProperty("Desserts")
    public void setDesserts(List<Desserts> desserts) {
        this.desserts = desserts;
    }

    /**
     * 
     * @return The entrees
     */
    public List<Entrees> getEntrees() {
        return entrees;
    }

    /**
     * 
     * @param entrees
     *            The entrees
     */
    public void setEntrees(List<Entrees> entrees) {
        // With no @JsonProperty here, Jackson binds this setter to the lowercase key entrees,
        // unlike the three capitalized keys beside it.
        this.entrees = entrees;
    }

    /**
     * 
     * @return The plats
     */
    public List<Plats> getPlats() {
        return plats;
    }

    /**
     * 
     * @param plats
     *            The Plats
     */
    @JsonProperty("Plats")
    public void setPlats(List<Plats> plats) {
        this.plats = plats;
    }

    /**
     * 
     * @return The fromages
     */
    public List<Fromages> getFromages() {
        return fromages;
    }

    /**
     * 
     * @param fromages
     *            The Fromages
     */
    @JsonProperty("Fromages")
    public void setFromages(List<Fromages> fromages) {
        this.fromages = fromages;
    }

}
