/*
 * Pairs an overall score with its list of Detail_score breakdowns. Both start null and are set and
 * read only through the accessors.
 */
package com.brivito.model.reviews;

import java.io.Serializable;
import java.util.List;

public class Global_score implements Serializable {

    private static final long serialVersionUID = 151166783182636653L;

    private List<Detail_score> detail_score;
    /**
     * Boxed Float, so a missing score stays null rather than becoming 0.
     */
    private Float score;

    /**
     * 
     * @return The detail_score
     */
    public List<Detail_score> getDetail_score() {
        return detail_score;
    }

    /**
     * 
     * @param detail_score
     *            The detail_score
     */
    public void setDetail_score(List<Detail_score> detail_score) {
        this.detail_score = detail_score;
    }

    /**
     * 
     * @return The score
     */
    public Float getScore() {
        return score;
    }

    /**
     * 
     * @param score
     *            The score
     */
    public void setScore(Float score) {
        this.score = score;
    }

}
