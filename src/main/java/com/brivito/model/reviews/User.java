package com.brivito.model.reviews;

import java.io.Serializable;

/**
 * Author of a review. Ids, counts and picture references are all Strings here, while ReviewsResult
 * holds user_id as an Integer, so convert before comparing them. The fields are package-private,
 * so classes in this package can bypass the setters.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1088305310149774570L;

    String user_id;
    String username;
    String nb_reviews;
    /**
     * The three picture sizes are independent fields. A null size never falls back to another.
     */
    String small_picture;
    String medium_picture;
    String large_picture;

    /**
     * 
     * @return The user_id
     */
    public String getUser_id() {
        return user_id;
    }

    /**
     * 
     * @param user_id
     *            The user_id
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * 
     * @return The username
     */
    public String getUsername() {
        return username;
    }

    /**
     * 
     * @param username
     *            The username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 
     * @return The nb_reviews
     */
    public String getNb_reviews() {
        return nb_reviews;
    }

    /**
     * 
     * @param nb_reviews
     *            The nb_reviews
     */
    public void setNb_reviews(String nb_reviews) {
        this.nb_reviews = nb_reviews;
    }

    /**
     * 
     * @return The small_picture
     */
    public String getSmall_picture() {
        return small_picture;
    }

    /**
     * 
     * @param small_picture
     *            The small_picture
     */
    public void setSmall_picture(String small_picture) {
        this.small_picture = small_picture;
    }

    /**
     * 
     * @return The medium_picture
     */
    public String getMedium_picture() {
        return medium_picture;
    }

    /**
     * 
     * @param medium_picture
     *            The medium_picture
     */
    public void setMedium_picture(String medium_picture) {
        this.medium_picture = medium_picture;
    }

    /**
     * 
     * @return The large_picture
     */
    public String getLarge_picture() {
        return large_picture;
    }

    /**
     * 
     * @param large_picture
     *            The large_picture
     */
    public void setLarge_picture(String large_picture) {
        this.large_picture = large_picture;
    }

}
