/*
 * Holds one Cover per supported model and lets callers look one up by its model key. Each model
 * has a field with a getter and setter, and get maps the lowercase underscore key, such as
 * "mss425e_eu", to that field. A field that was never set returns null, so callers must handle
 * null whether the key is unknown or the field was simply never filled.
 */
package com.branenia.branenia.model.ui;

public class Covers {

    private Cover mss425fUs;
    private Cover mss426fUk;
    private Cover mss420fUk;
    private Cover mss425Us;
    private Cover mss425fFr;
    private Cover mss425eUk;
    private Cover mss425eEu;
    private Cover mss425eUs;
    private Cover mss520h;
    private Cover mss530h;

    /**
     * String switches match exactly, so "MSS425E_EU" misses and falls to the default; a null model
     * throws NullPointerException before any case is tried.
     */
    public Cover get(String model) {
        switch (model) {
            case "mss425f_us":
                return mss425fUs;
            case "mss425_us":
                return mss425Us;
            case "mss425f_fr":
                return mss425fFr;
            case "mss425e_uk":
                return mss425eUk;
            case "mss425e_eu":
                return mss425eEu;
            case "mss425e_us":
                return mss425eUs;
            case "mss426f_uk":
                return mss426fUk;
            case "mss420f_uk":
                return mss420fUk;
            case "mss520h":
                return mss520h;
            case "mss530h":
                return mss530h;
            // Unknown models yield null rather than an exception.
            default:
                return null;
        }
    }

    public Cover getMss425fUs() {
        return mss425fUs;
    }

    public void setMss425fUs(Cover mss425fUs) {
        this.mss425fUs = mss425fUs;
    }

    public Cover getMss426fUk() {
        return mss426fUk;
    }

    public void setMss426fUk(Cover mss426fUk) {
        this.mss426fUk = mss426fUk;
    }

    public Cover getMss420fUk() {
        return mss420fUk;
    }

    public void setMss420fUk(Cover mss420fUk) {
        this.mss420fUk = mss420fUk;
    }

    public Cover getMss425Us() {
        return mss425Us;
    }

    public void setMss425Us(Cover mss425Us) {
        this.mss425Us = mss425Us;
    }

    public Cover getMss425fFr() {
        return mss425fFr;
    }

    public void setMss425fFr(Cover mss425fFr) {
        this.mss425fFr = mss425fFr;
    }

    public Cover getMss425eUk() {
        return mss425eUk;
    }

    public void setMss425eUk(Cover mss425eUk) {
        this.mss425eUk = mss425eUk;
    }

    public Cover getMss425eEu() {
        return mss425eEu;
    }

    public void setMss425eEu(Cover mss425eEu) {
        this.mss425eEu = mss425eEu;
    }

    public Cover getMss425eUs() {
        return mss425eUs;
    }

    public void setMss425eUs(Cover mss425eUs) {
        this.mss425eUs = mss425eUs;
    }

    public Cover getMss520h() {
        return mss520h;
    }

    public void setMss520h(Cover mss520h) {
        this.mss520h = mss520h;
    }

    public Cover getMss530h() {
        return mss530h;
    }

    public void setMss530h(Cover mss530h) {
        this.mss530h = mss530h;
    }
}
