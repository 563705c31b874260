/*
 * Bean holding the single value returned after a code check: a ticket string for the next
 * password-reset step.
 */
package com.branenia.model.remote;

/**
 * The answer to a correct verification code: the ticket that allows the password reset.
 */
public class ResultCheckCode {
    private String resetPasswordTicket;

    public String getResetPasswordTicket() {
        return resetPasswordTicket;
    }

    public void setResetPasswordTicket(String resetPasswordTicket) {
        this.resetPasswordTicket = resetPasswordTicket;
    }
}
