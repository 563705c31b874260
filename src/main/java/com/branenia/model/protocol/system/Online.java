/*
 * Wraps one int status; the no-argument constructor leaves it at 0.
 */
package com.branenia.model.protocol.system;

import java.io.Serializable;

public class Online implements Serializable {

    public int status;

    public Online(int status) {
        this.status = status;
    }

    public Online() {

    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
