/*
 * Result holder for a request that reports success, failure or progress, depending on which
 * constructor builds it.
 */
package com.branenia.branenia.model;

public class RequestStatus<T> {
    public boolean success;
    public boolean loading = false;
    public T data;
    public String message;

    public RequestStatus(T data) {
        // A data result counts as success. The message constructor marks failure, and the loading
        // constructor leaves success false.
        this.data = data;
        success = true;
    }

    public RequestStatus(String message) {
        success = false;
        this.message = message;
    }

    public RequestStatus(boolean loading) {
        this.loading = loading;
    }

    public RequestStatus(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
