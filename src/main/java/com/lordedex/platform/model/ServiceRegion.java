package com.lordedex.platform.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A region of the service area, with its shape and whether it is serviceable
 */
public class ServiceRegion {
    /**
     * A missing "id" leaves 0, which cannot be told apart from a real 0.
     */
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("shape")
    private Shape shape;
    /**
     * A missing "serviceable" key reads as false, so the region is treated as not serviceable.
     */
    @Expose
    @SerializedName("serviceable")
    private boolean serviceable;
    @Expose
    @SerializedName("restriction")
    private String restriction;

    /**
     * @return
     * The id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id
     * The id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return
     * The shape
     */
    public Shape getShape() {
        return shape;
    }

    /**
     * @param shape
     * The shape
     */
    public void setShape(Shape shape) {
        this.shape = shape;
    }

    /**
     * @return
     * The serviceable
     */
    public boolean isServiceable() {
        return serviceable;
    }

    /**
     * @param serviceable
     * The serviceable
     */
    public void setServiceable(boolean serviceable) {
        this.serviceable = serviceable;
    }

    /**
     * @return
     * The restriction
     */
    public String getRestriction() {
        return restriction;
    }

    /**
     * @param restriction
     * The restriction
     */
    public void setRestriction(String restriction) {
        this.restriction = restriction;
    }
}
