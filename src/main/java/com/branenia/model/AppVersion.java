/*
 * Plain bean that holds the server's description of the newest release, with no logic of its own.
 * A JSON mapper or a caller fills the fields through the setters, and the getters read them back.
 */
package com.branenia.model;

/**
 * The newest app release the server offers (/v1/appconfig/appversion): version name, build number,
 * release notes, download file, bundle id and app type.
 */
public class AppVersion {
    private String version;
    /**
     * build is an int, so two releases compare numerically by build, unlike by the version string.
     */
    private int build;
    private String content;
    private String file;
    private String bundleId;
    private int appType;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getBuild() {
        return build;
    }

    public void setBuild(int build) {
        this.build = build;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }
}
