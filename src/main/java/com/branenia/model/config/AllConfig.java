/*
 * Bean for a configuration payload holding a cognito string and a Salt object, with plain getters
 * and setters.
 */
package com.branenia.model.config;

public class AllConfig {

    private String cognito;

    private Salt salt;

    public String getCognito() {
        return cognito;
    }

    public void setCognito(String cognito) {
        this.cognito = cognito;
    }

    public Salt getSalt() {
        return salt;
    }

    public void setSalt(Salt salt) {
        this.salt = salt;
    }

}
