/*
 * Maps a JSON object carrying three URL strings to Java fields through Jackson, which uses the
 * annotated snake_case names both when reading and when writing. Fields left null are omitted on
 * output, and the others are written in the listed order. toString joins all three for logging.
 */
package com.brivito.model.yelp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * NON_NULL drops any URL that was never set from the serialized output, instead of writing it as
 * null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "sunset_url", "store_url", "open_app_url", "config" })
public class YCheck implements Serializable {

    private static final long serialVersionUID = -6337301322110555947L;

    // The field and its two accessors carry the same key, so reading and writing agree on the
    // snake_case name.
    @JsonProperty("sunset_url")
    private String sunsetUrl;
    @JsonProperty("store_url")
    private String storeUrl;
    @JsonProperty("open_app_url")
    private String openAppUrl;

    /**
     * 
     * @return The sunsetUrl
     */
    @JsonProperty("sunset_url")
    public String getSunsetUrl() {
        return sunsetUrl;
    }

    /**
     * 
     * @param sunsetUrl
     *            The sunset_url
     */
    @JsonProperty("sunset_url")
    public void setSunsetUrl(String sunsetUrl) {
        this.sunsetUrl = sunsetUrl;
    }

    /**
     * 
     * @return The storeUrl
     */
    @JsonProperty("store_url")
    public String getStoreUrl() {
        return storeUrl;
    }

    /**
     * 
     * @param storeUrl
     *            The store_url
     */
    @JsonProperty("store_url")
    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    /**
     * 
     * @return The openAppUrl
     */
    @JsonProperty("open_app_url")
    public String getOpenAppUrl() {
        return openAppUrl;
    }

    /**
     * 
     * @param openAppUrl
     *            The open_app_url
     */
    @JsonProperty("open_app_url")
    public void setOpenAppUrl(String openAppUrl) {
        this.openAppUrl = openAppUrl;
    }

    @Override
    public String toString() {
        // Concatenates all three fields, and an unset one appears as the text null.
        return "YCheck [sunsetUrl=" + sunsetUrl + ", storeUrl=" + storeUrl + ", openAppUrl=" + openAppUrl + "]";
    }

}
