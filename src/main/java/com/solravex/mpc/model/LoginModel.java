/*
 * Carries a consultant ID as a string under the capitalized JSON key "ConsultantId", unlike
 * Consultant's integer "consultantId".
 */
package com.solravex.mpc.model;

import com.google.gson.annotations.SerializedName;

public class LoginModel {

    @SerializedName("ConsultantId")
    private String consultantId;

    public void setConsultantId (String consultantId) {
        this.consultantId = consultantId;
    }

    public String getConsultantId () {
        return consultantId;
    }

}
