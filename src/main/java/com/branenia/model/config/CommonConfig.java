/*
 * Bean wrapping one WebUrls object, the only field of this configuration.
 */
package com.branenia.model.config;

public class CommonConfig {

    private WebUrls webUrls;

    public WebUrls getWebUrls() {
        return webUrls;
    }

    public void setWebUrls(WebUrls webUrls) {
        this.webUrls = webUrls;
    }
}
