/*
 * Customer profile fields (name, phone, email, photo, deposit) held together with an access token,
 * a refresh token and their iat and exp values, all as strings. Unlike its sibling response
 * classes it does not implement Serializable, so instances cannot be written with Java
 * serialization.
 */
package com.prineria.calljack.api.restresponse;

public class VerifySmsResponse {
    String cust_name;
    String cust_phon;
    String cust_email;
    String cust_photo;
    String cust_deposit;
    String access_token;
    String refresh_token;
    String token_iat;
    String token_exp;

    /**
     * Takes nine String parameters in field order; the tokens come sixth and seventh, followed by
     * iat and exp.
     */
    public VerifySmsResponse(String cust_name, String cust_phon, String cust_email, String cust_photo, String cust_deposit, String access_token, String refresh_token, String token_iat, String token_exp) {
        this.cust_name = cust_name;
        this.cust_phon = cust_phon;
        this.cust_email = cust_email;
        this.cust_photo = cust_photo;
        this.cust_deposit = cust_deposit;
        this.access_token = access_token;
        this.refresh_token = refresh_token;
        this.token_iat = token_iat;
        this.token_exp = token_exp;
    }

    public String getCust_name() {
        return cust_name;
    }

    /**
     * Every field has a setter, so unlike the read-only result classes an instance can change
     * after construction.
     */
    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public String getCust_phon() {
        return cust_phon;
    }

    public void setCust_phon(String cust_phon) {
        this.cust_phon = cust_phon;
    }

    public String getCust_email() {
        return cust_email;
    }

    public void setCust_email(String cust_email) {
        this.cust_email = cust_email;
    }

    public String getCust_photo() {
        return cust_photo;
    }

    public void setCust_photo(String cust_photo) {
        this.cust_photo = cust_photo;
    }

    /**
     * cust_deposit is text; parse it before arithmetic.
     */
    public String getCust_deposit() {
        return cust_deposit;
    }

    public void setCust_deposit(String cust_deposit) {
        this.cust_deposit = cust_deposit;
    }

    /**
     * Pass getAccess_token and getRefresh_token to LocalUser.saveToken as its token and
     * refreshToken arguments, in that order.
     */
    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    /**
     * token_iat and token_exp are text; parse them before comparing times.
     */
    public String getToken_iat() {
        return token_iat;
    }

    public void setToken_iat(String token_iat) {
        this.token_iat = token_iat;
    }

    public String getToken_exp() {
        return token_exp;
    }

    public void setToken_exp(String token_exp) {
        this.token_exp = token_exp;
    }
}
