/*
 * Carries one sub-score of a review as three strings (code, label and value) with plain getters
 * and setters. Global_score groups a list of these, and every field is null until it is set.
 */
package com.brivito.model.reviews;

import java.io.Serializable;

public class Detail_score implements Serializable {

    private static final long serialVersionUID = -8601909820163533244L;

    private String score_code;
    private String score_label;
    /**
     * Kept as text rather than a number, and nothing here checks that it parses, so any arithmetic
     * on it needs a conversion first.
     */
    private String score_value;

    /**
     * 
     * @return The score_code
     */
    public String getScore_code() {
        return score_code;
    }

    /**
     * 
     * @param score_code
     *            The score_code
     */
    public void setScore_code(String score_code) {
        this.score_code = score_code;
    }

    /**
     * 
     * @return The score_label
     */
    public String getScore_label() {
        return score_label;
    }

    /**
     * 
     * @param score_label
     *            The score_label
     */
    public void setScore_label(String score_label) {
        this.score_label = score_label;
    }

    /**
     * 
     * @return The score_value
     */
    public String getScore_value() {
        return score_value;
    }

    /**
     * 
     * @param score_value
     *            The score_value
     */
    public void setScore_value(String score_value) {
        this.score_value = score_value;
    }
}
