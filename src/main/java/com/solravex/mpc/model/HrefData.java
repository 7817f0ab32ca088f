/*
 * Wraps one link's "href" string as Gson reads it; null when the key is absent.
 */
package com.solravex.mpc.model;

import com.google.gson.annotations.SerializedName;

public class HrefData {

    @SerializedName("href")
    private String hrefString;

    public String getHrefString() {
        return hrefString;
    }
}
