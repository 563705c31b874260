/*
 * Bean holding seven URL strings for pages the app links to, including privacy policy, terms of
 * use, help and FAQ, with plain getters and setters. Field and accessor names are kept exactly as
 * spelled, including comingUpFeatrues and googleAsistant. Any mapping that binds by these names
 * depends on that spelling.
 */
package com.branenia.model.config;

public class WebUrls {

    private String alexa;

    /**
     * The getter and setter share this spelling, so renaming any of the three alone changes the
     * property name seen by bean-style binding.
     */
    private String comingUpFeatrues;

    private String privacyPolicy;

    private String termsOfUse;


    private String googleAsistant;

    /**
     * Stored like every other entry, as one string with no checking or formatting here.
     */
    private String faq009;

    private String help;

    public String getAlexa() {
        return alexa;
    }

    public void setAlexa(String alexa) {
        this.alexa = alexa;
    }

    public String getComingUpFeatrues() {
        return comingUpFeatrues;
    }

    public void setComingUpFeatrues(String comingUpFeatrues) {
        this.comingUpFeatrues = comingUpFeatrues;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public String getTermsOfUse() {
        return termsOfUse;
    }

    public void setTermsOfUse(String termsOfUse) {
        this.termsOfUse = termsOfUse;
    }

    public String getGoogleAsistant() {
        return googleAsistant;
    }

    public void setGoogleAsistant(String googleAsistant) {
        this.googleAsistant = googleAsistant;
    }

    public String getFaq009() {
        return faq009;
    }

    public void setFaq009(String faq009) {
        this.faq009 = faq009;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

}
