/*
 * Plain serializable bean whose fields start null and are filled through its setters, which lets a
 * parser build it with the no-argument constructor.
 */
package com.branenia.branenia.model;

import java.io.Serializable;

/**
 * One entry of the countries.json asset: a country code and the continent it belongs to.
 */
public class Country implements Serializable {
    private String code;
    private String continent;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getContinent() {
        return continent;
    }

    public void setContinent(String continent) {
        this.continent = continent;
    }
}
