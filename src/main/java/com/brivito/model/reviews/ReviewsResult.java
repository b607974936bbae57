package com.brivito.model.reviews;

import java.io.Serializable;
import java.util.List;

/**
 * One page of reviews for a place or a user, with limit and offset for paging and the global
 * score. Every number is boxed and stays null when absent, so unboxing needs a null check.
 */
public class ReviewsResult implements Serializable {

    private static final long serialVersionUID = -4977538819364814297L;

    private Global_score global_score;
    private Integer limit;
    /**
     * nb_review and nb_reviews are separate fields with their own accessors. Setting one never
     * changes the other.
     */
    private Integer nb_review;
    private Integer nb_reviews;
    private Integer offset;
    private Integer place_id;
    private String review_status;
    /**
     * Stays null rather than empty when no list is set.
     */
    private List<Reviews> reviews;
    private String sort;
    private Integer user_id;


    /**
     * 
     * @return The global_score
     */
    public Global_score getGlobal_score() {
        return global_score;
    }

    /**
     * 
     * @param global_score
     *            The global_score
     */
    public void setGlobal_score(Global_score global_score) {
        this.global_score = global_score;
    }

    /**
     * 
     * @return The limit
     */
    public Integer getLimit() {
        return limit;
    }

    /**
     * 
     * @param limit
     *            The limit
     */
    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    /**
     * 
     * @return The nb_review
     */
    public Integer getNb_review() {
        return nb_review;
    }

    /**
     * 
     * @param nb_review
     *            The nb_review
     */
    public void setNb_review(Integer nb_review) {
        this.nb_review = nb_review;
    }

    /**
     * 
     * @return The offset
     */
    public Integer getOffset() {
        return offset;
    }

    /**
     * 
     * @param offset
     *            The offset
     */
    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    /**
     * 
     * @return The place_id
     */
    public Integer getPlace_id() {
        return place_id;
    }

    /**
     * 
     * @param place_id
     *            The place_id
     */
    public void setPlace_id(Integer place_id) {
        this.place_id = place_id;
    }

    /**
     * 
     * @return The reviews
     */
    public List<Reviews> getReviews() {
        return reviews;
    }

    /**
     * 
     * @param reviews
     *            The reviews
     */
    public void setReviews(List<Reviews> reviews) {
        this.reviews = reviews;
    }

    /**
     * 
     * @return The sort
     */
    public String getSort() {
        return sort;
    }

    /**
     * 
     * @param sort
     *            The sort
     */
    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * 
     * @return The user_id
     */
    public Integer getUser_id() {
        return user_id;
    }

    /**
     * 
     * @param user_id
     *            The user_id
     */
    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    /**
     * 
     * @return The review_status
     */
    public String getReview_status() {
        return review_status;
    }

    /**
     * 
     * @param review_status
     *            The review_status
     */
    public void setReview_status(String review_status) {
        this.review_status = review_status;
    }

    /**
     * 
     * @return The nb_reviews
     */
    public Integer getNb_reviews() {
        return nb_reviews;
    }

    /**
     * 
     * @param nb_reviews
     *            The nb_reviews
     */
    public void setNb_reviews(Integer nb_reviews) {
        this.nb_reviews = nb_reviews;
    }

}
