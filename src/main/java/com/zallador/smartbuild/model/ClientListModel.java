/*
 * Carries one company's id, display name, server address, key and logo as text through matching
 * getters and setters. Values are stored exactly as given, with no trimming or checking, and stay
 * null until set.
 */
package com.zallador.smartbuild.model;

/**
 * One company of the company selection list, with its key and server base URL.
 */
public class ClientListModel {

    private String clientId;
    private String clientName;
    /**
     * Stored exactly as given, with no slash added, removed or checked.
     */
    private String webappUrl;
    private String clientKey;
    private String logo;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getWebappUrl() {
        return webappUrl;
    }

    public void setWebappUrl(String webappUrl) {
        this.webappUrl = webappUrl;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

}
