/*
 * Holds rating aggregates that Gson fills from the score__count and score__avg keys, both as Float
 * and both null when absent.
 */
package com.lordedex.platform.model.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rating {
    /**
     * The count arrives as a Float, so a count of 12 reads back as 12.0 and needs intValue()
     * wherever an integer is wanted.
     */
    @SerializedName("score__count")
    @Expose
    private Float scoreCount;
    @SerializedName("score__avg")
    @Expose
    private Float scoreAvg;

    /**
     *
     * @return
     * The scoreCount
     */
    public Float getScoreCount() {
        return scoreCount;
    }

    /**
     *
     * @param scoreCount
     * The score__count
     */
    public void setScoreCount(Float scoreCount) {
        this.scoreCount = scoreCount;
    }

    /**
     *
     * @return
     * The scoreAvg
     */
    public Float getScoreAvg() {
        return scoreAvg;
    }

    /**
     *
     * @param scoreAvg
     * The score__avg
     */
    public void setScoreAvg(Float scoreAvg) {
        this.scoreAvg = scoreAvg;
    }
}
