/*
 * Plain bean with setters, so a JSON parser can fill it; the type of data comes from T. Statuses
 * left unset default to 0, which BaseResponseMapper reads as success.
 */
package com.branenia.http.net;

/**
 * The envelope of every cloud API answer: a system status, an API status, a message, the server
 * time and the data itself. Both statuses are 0 on success.
 */
public class BaseResponse<T> {
    private int apiStatus;
    private int sysStatus;
    private String info;
    private long timeStamp;
    /**
     * May be null even on success; BaseResponseMapper passes it on unchanged.
     */
    private T data;

    public int getApiStatus() {
        return apiStatus;
    }

    public void setApiStatus(int apiStatus) {
        this.apiStatus = apiStatus;
    }

    public int getSysStatus() {
        return sysStatus;
    }

    public void setSysStatus(int sysStatus) {
        this.sysStatus = sysStatus;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
