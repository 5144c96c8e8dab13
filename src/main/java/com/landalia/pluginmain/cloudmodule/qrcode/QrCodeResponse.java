/*
 * Bean with a single address field, qrcodeUrl, read and written through its getter and setter.
 */
package com.landalia.pluginmain.cloudmodule.qrcode;

/**
 * The address the server gave for an uploaded text; it is what the code encodes.
 */
public class QrCodeResponse {
    private String qrcodeUrl;

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }
}
