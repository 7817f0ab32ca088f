/*
 * Holds one consultant as Gson maps it from JSON, where several keys differ from the field names.
 * Getters derive display values rather than returning raw fields: location joins city and state,
 * email and phone are gated by their display flags, and the homepage and profile image link come
 * from the nested links object with null checks at each level.
 */
package com.solravex.mpc.model;

import com.google.gson.annotations.SerializedName;

public class Consultant {

    @SerializedName("consultantId")
    private int id;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("businessName")
    private String businessName;

    @SerializedName("emailAddress")
    private String email;

    /**
     * Read from "htmlMessage", so it may contain markup until getDescription strips it.
     */
    @SerializedName("htmlMessage")
    private String description;

    @SerializedName("city")
    private String city;

    @SerializedName("stateOrProvince")
    private String state;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    @SerializedName("isActive")
    private boolean isActive;

    @SerializedName("isSearchable")
    private boolean isSearchable;

    @SerializedName("displayEmail")
    private boolean displayEmail;

    @SerializedName("displayPhone")
    private boolean displayPhone;

    @SerializedName("hasProfileImage")
    private boolean hasImage;

    /**
     * May be absent from the JSON, which leaves it null, so the link getters check it before use.
     */
    @SerializedName("_links")
    private ConsultantLinksData links;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBusinessName() {
        return businessName;
    }

    /**
     * Non-greedy tag removal overwrites the stored field, so the original HTML is gone after the
     * first call. For example, "<p>Hi <b>there</b></p>" becomes "Hi there". Later calls return the
     * same text. A missing message gives null.
     */
    public String getDescription() {
        // Strip HTML tags from the message
        if (description != null)
            description = description.replaceAll("<(.*?)>", "");
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        // For city "Springfield" and state "IL" this gives "Springfield, IL"; a null part prints
        // as "null".
        return city + ", " + state;
    }

    public boolean getDisplayEmail() {
        return displayEmail;
    }

    public String getEmail() {
        // A hidden email returns "" rather than null, while a shown but missing email still
        // returns null.
        return displayEmail ? email : "";
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean getDisplayPhone() {
        return displayPhone;
    }

    public String getPhoneNumber() {
        // Same gating as getEmail: "" when hidden, the stored value (possibly null) when shown.
        return displayPhone ? phoneNumber : "";
    }

    public String getHomepage() {
        // Stays null when either the links object or its personal page entry is missing.
        String website = null;
        if (links != null && links.getPersonalPageHrefData() != null)
            website = links.getPersonalPageHrefData().getHrefString();
        return website;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public boolean getIsSearchable() {
        return isSearchable;
    }

    public boolean getHasImage() {
        return hasImage;
    }

    public String getProfileImageUrl() {
        String href = null;
        // Null when no link is present; ContactCardFragment concatenates this value, so it calls
        // here only when getHasImage is true.
        if (links != null && links.getProfileImageHrefData() != null)
            href = links.getProfileImageHrefData().getHrefString();
        return href;
    }
}
