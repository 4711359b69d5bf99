/*
 * Gson-mapped pair of an active flag and a key, with read-only getters.
 */
package com.brivotor.turkuvazradyolar.model.Gemius;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Gemius
{
    @SerializedName("active")
    @Expose
    private Boolean active;

    @SerializedName("key")
    @Expose
    private String key;

    /**
     * Returns the boxed value, which is null when the JSON lacks "active" and throws if unboxed.
     */
    public Boolean isActive() {
        return active;
    }


    public String getKey() {
        return key;
    }


}
