package com.prineria.calljack.api.restresponse;

import java.io.Serializable;

/**
 * The customer's profile from "get profile". Field names follow the cust_* fields of
 * VerifySmsResponse, including cust_phon.
 */
public class GetProfileResult implements Serializable {
    String cust_name;
    String cust_phon;
    String cust_email;

    public String getCust_name() {
        return cust_name;
    }

    public String getCust_phon() {
        return cust_phon;
    }

    public String getCust_email() {
        return cust_email;
    }
}
