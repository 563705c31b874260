/*
 * Single-field bean whose ticket stays null until a mapper or a caller sets it.
 */
package com.branenia.model.remote;

/**
 * The answer to a forgotten-password request: the ticket the emailed code is checked against.
 */
public class ResultForget {
    private String ticket;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
