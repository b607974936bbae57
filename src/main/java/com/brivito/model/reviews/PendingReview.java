/*
 * Bundles a review's place, price range, outing type, title, description and float rating as
 * public fields without accessors.
 */
package com.brivito.model.reviews;

import com.brivito.model.Place;

import java.io.Serializable;

public class PendingReview implements Serializable {

    private static final long serialVersionUID = 1669348604777495024L;
    
    public Place place;
    public String priceRange;
    public String outingType;
    public String title;
    public String description;
    public float rating;

}
