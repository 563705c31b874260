/*
 * Bean with the same field names as AllConfig, a cognito string and a salt, but the salt is typed
 * SaltDigest instead of Salt.
 */
package com.branenia.model.config;

public class Digest {

    private String cognito;

    private SaltDigest salt;

    public String getCognito() {
        return cognito;
    }

    public void setCognito(String cognito) {
        this.cognito = cognito;
    }

    public SaltDigest getSalt() {
        return salt;
    }

    public void setSalt(SaltDigest salt) {
        this.salt = salt;
    }

}
