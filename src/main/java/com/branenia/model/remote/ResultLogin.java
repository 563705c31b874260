/*
 * Bean carrying the three strings that a login yields. They are stored without any validation.
 */
package com.branenia.model.remote;

/**
 * The answer to a login or registration: the user's signing key, session token and user id.
 */
public class ResultLogin {
    private String key;
    private String token;
    /**
     * The lower-case name makes the property name "userid", so a JSON mapper matches the key
     * "userid" to it.
     */
    private String userid;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
