/*
 * Holds one review as Jackson reads it. Unknown keys are skipped, and the snake_case accessors map
 * to the JSON keys of the same name. A review nests a Place and a User.
 */
package com.brivito.model.reviews;

import com.brivito.model.Place;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One review. user is set in the reviews of a place, place in the reviews of a user. review_date
 * reads "yyyy-MM-dd HH:mm:ss".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Reviews implements Serializable {

	private static final long serialVersionUID = -6767184683518050678L;

	/**
	 * Boxed, so a missing id stays null.
	 */
	private Integer review_id;
	/**
	 * A primitive float, so a missing score reads as 0.
	 */
	private float score;
	private String review_title;
	private String review_text;
	/**
	 * Kept as the raw string; nothing in this class parses it.
	 */
	private String review_date;
	private User user;
	private Place place;

	public Integer getReview_id() {
		return review_id;
	}

	public void setReview_id(Integer review_id) {
		this.review_id = review_id;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getReview_title() {
		return review_title;
	}

	public void setReview_title(String review_title) {
		this.review_title = review_title;
	}

	public String getReview_text() {
		return review_text;
	}

	public void setReview_text(String review_text) {
		this.review_text = review_text;
	}

	public String getReview_date() {
		return review_date;
	}

	public void setReview_date(String review_date) {
		this.review_date = review_date;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Place getPlace() {
		return place;
	}

	public void setPlace(Place place) {
		this.place = place;
	}

}
