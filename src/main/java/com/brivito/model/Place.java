/*
 * Holds one place as Jackson reads it. The snake_case accessors give the JSON key names, because
 * Jackson lower-cases the leading capital of a getter or setter name: getPlace_id maps to
 * "place_id". Boxed fields stay null when their key is absent. Primitive fields fall back to 0 or
 * false, so for those a missing key and a real zero cannot be told apart. Nested lists hold
 * Place_subtypes, Pictures, Opening_times, Closed_period and Additional_characteristics.
 * distanceTo is the only field filled on the device.
 */
package com.brivito.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A place as the server sends it in search results, favourites, reviews and place details.
 * Unknown keys are skipped. rating and nb_reviews are boxed, so they stay null when absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Place implements Serializable {

	/**
	 * Changing this value makes Place objects serialized earlier with Java serialization
	 * unreadable.
	 */
	private static final long serialVersionUID = -1218114284929614966L;

	/**
	 * Boxed, so a missing id is null; unboxing it to int would throw NullPointerException.
	 */
	private Integer place_id;
	private String name;
	private String place_type_id;
	private String place_type_label;
	private List<Place_subtypes> place_subtypes;
	private String address;
	private String zipcode;
	private String city_name;
	/**
	 * Absent coordinates read as 0, 0, the same as a real point at latitude 0, longitude 0.
	 */
	private double wgslat;
	private double wgslon;
	/**
	 * Null means no rating was sent, which is different from a rating of 0.
	 */
	private Float rating;
	private Integer nb_reviews;
	private String small_picture;
	private String medium_picture;
	/**
	 * Each element offers large, medium and small picture URLs.
	 */
	private List<Pictures> pictures;
	/**
	 * has_menu and sponsored are false when their keys are absent.
	 */
	private boolean has_menu;
	private boolean sponsored;
	private String phone_number;
	// Number of euro signs as text, e.g. "3".
	private String price_level;
	private String price_range;
	private String capacity;
	private String website;
	private String description;
	private String yelp_biz_id;
	/**
	 * Each of these lists is null, not empty, when its key is absent.
	 */
	private List<Opening_times> opening_times;
	/**
	 * Each element is built through Closed_PeriodDeserializer, as annotated on Closed_period.
	 */
	private List<Closed_period> closed_period;
	private List<Additional_characteristics> additional_characteristics;

	/**
	 * Distance in meters from the user, computed on the device and never read from JSON. -1 means
	 * unknown.
	 */
	@JsonIgnore
	private int distanceTo = -1;

	public Integer getPlace_id() {
		return place_id;
	}

	public void setPlace_id(Integer place_id) {
		this.place_id = place_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlace_type_id() {
		return place_type_id;
	}

	public void setPlace_type_id(String place_type_id) {
		this.place_type_id = place_type_id;
	}

	public String getPlace_type_label() {
		return place_type_label;
	}

	public void setPlace_type_label(String place_type_label) {
		this.place_type_label = place_type_label;
	}

	public List<Place_subtypes> getPlace_subtypes() {
		return place_subtypes;
	}

	public void setPlace_subtypes(List<Place_subtypes> place_subtypes) {
		this.place_subtypes = place_subtypes;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public double getWgslat() {
		return wgslat;
	}

	public void setWgslat(double wgslat) {
		this.wgslat = wgslat;
	}

	public double getWgslon() {
		return wgslon;
	}

	public void setWgslon(double wgslon) {
		this.wgslon = wgslon;
	}

	public Float getRating() {
		return rating;
	}

	public void setRating(Float rating) {
		this.rating = rating;
	}

	public Integer getNb_reviews() {
		return nb_reviews;
	}

	public void setNb_reviews(Integer nb_reviews) {
		this.nb_reviews = nb_reviews;
	}

	public String getSmall_picture() {
		return small_picture;
	}

	public void setSmall_picture(String small_picture) {
		this.small_picture = small_picture;
	}

	public String getMedium_picture() {
		return medium_picture;
	}

	public void setMedium_picture(String medium_picture) {
		this.medium_picture = medium_picture;
	}

	public List<Pictures> getPictures() {
		return pictures;
	}

	public void setPictures(List<Pictures> pictures) {
		this.pictures = pictures;
	}

	/**
	 * A get prefix on a boolean still maps to the key "has_menu".
	 */
	public boolean getHas_menu() {
		return has_menu;
	}

	public void setHas_menu(boolean has_menu) {
		this.has_menu = has_menu;
	}

	/**
	 * The is prefix maps to the key "sponsored".
	 */
	public boolean isSponsored() {
		return sponsored;
	}

	public void setSponsored(boolean sponsored) {
		this.sponsored = sponsored;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public String getPrice_level() {
		return price_level;
	}

	public void setPrice_level(String price_level) {
		this.price_level = price_level;
	}

	public String getPrice_range() {
		return price_range;
	}

	public void setPrice_range(String price_range) {
		this.price_range = price_range;
	}

	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getYelp_biz_id() {
		return yelp_biz_id;
	}

	public void setYelp_biz_id(String yelp_biz_id) {
		this.yelp_biz_id = yelp_biz_id;
	}

	public List<Opening_times> getOpening_times() {
		return opening_times;
	}

	public void setOpening_times(List<Opening_times> opening_times) {
		this.opening_times = opening_times;
	}

	public List<Closed_period> getClosed_period() {
		return closed_period;
	}

	public void setClosed_period(List<Closed_period> closed_period) {
		this.closed_period = closed_period;
	}

	public List<Additional_characteristics> getAdditional_characteristics() {
		return additional_characteristics;
	}

	public void setAdditional_characteristics(List<Additional_characteristics> additional_characteristics) {
		this.additional_characteristics = additional_characteristics;
	}

	public int getDistanceTo() {
		return distanceTo;
	}

	public void setDistanceTo(int distanceTo) {
		this.distanceTo = distanceTo;
	}

}
