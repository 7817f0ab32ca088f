/*
 * Holds one lead request as immutable fields and turns it into a JSONObject for sending. toJSON
 * writes each field under a key equal to its name and adds a fixed "$type" entry naming the
 * message type, so the JSON key set is defined here rather than by annotations.
 */
package com.solravex.mpc.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLead {

    private final String bestTimeToCall;
    private final String comments;
    private final int consultantId;
    private final String businessName;
    private final String howDidYouHearAboutUs;
    private final String partyTheme;
    private final String desiredPartyDate;
    private final String address1;
    private final String address2;
    private final String city;
    private final String zipCode;
    private final String stateCode;
    private final String firstName;
    private final String lastName;
    private final String phoneNumber;
    private final String emailAddress;

    /**
     * Fifteen of the sixteen parameters are Strings, so swapping two of them still compiles;
     * callers must follow this exact order, with consultantId third.
     */
    public SendLead(String bestTimeToCall, String comments, int consultantId, String businessName,
                    String howDidYouHearAboutUs, String partyTheme, String desiredPartyDate,
                    String address1, String address2, String city, String zipCode, String stateCode,
                    String firstName, String lastName, String phoneNumber, String emailAddress) {

        this.bestTimeToCall = bestTimeToCall;
        this.consultantId = consultantId;
        this.businessName = businessName;
        this.howDidYouHearAboutUs = howDidYouHearAboutUs;
        this.partyTheme = partyTheme;
        this.desiredPartyDate = desiredPartyDate;
        this.address1 = address1;
        this.address2 = address2;
        this.city = city;
        this.zipCode = zipCode;
        this.stateCode = stateCode;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.emailAddress = emailAddress;
        // Assigned last although it is the second parameter; order of assignment has no effect
        // here.
        this.comments = comments;
    }

    public JSONObject toJSON() {
        JSONObject data = new JSONObject();
        // JSONObject.put with a null value removes the key, so any null field is simply left out
        // of the output.
        try {
            data.put("bestTimeToCall", bestTimeToCall);
            data.put("comments", comments);
            // Written as a JSON number, not a string.
            data.put("consultantId", consultantId);
            data.put("businessName", businessName);
            data.put("howDidYouHearAboutUs", howDidYouHearAboutUs);
            data.put("partyTheme", partyTheme);
            data.put("desiredPartyDate", desiredPartyDate);
            data.put("address1", address1);
            data.put("address2", address2);
            data.put("city", city);
            data.put("zipCode", zipCode);
            data.put("stateCode", stateCode);
            data.put("firstName", firstName);
            data.put("lastName", lastName);
            data.put("phoneNumber", phoneNumber);
            data.put("emailAddress", emailAddress);
            // A fixed type-name string written alongside the data; it does not depend on any
            // field.
            data.put("$type", "PublicWeb.Integration.SharedMessages.Commands.SendLead, " +
                               "PublicWeb.Integration.SharedMessages");

        } catch (JSONException e) {
            // On an exception the trace is printed and the partly filled object is still returned,
            // so callers get no error signal.
            e.printStackTrace();
        }
        return data;
    }
}
