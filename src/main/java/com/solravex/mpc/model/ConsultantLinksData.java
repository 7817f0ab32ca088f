/*
 * Mirrors the "_links" JSON object of a consultant, holding one HrefData per named link; a key
 * missing from the JSON leaves its field null.
 */
package com.solravex.mpc.model;

import com.google.gson.annotations.SerializedName;

public class ConsultantLinksData {

    @SerializedName("self")
    private HrefData selfHrefData;

    @SerializedName("profileImage")
    private HrefData profileImageHrefData;

    @SerializedName("personalPage")
    private HrefData personalPageHrefData;

    public HrefData getSelfHrefData() {
        return selfHrefData;
    }

    public HrefData getProfileImageHrefData() {
        return profileImageHrefData;
    }

    public HrefData getPersonalPageHrefData() {
        return personalPageHrefData;
    }
}
