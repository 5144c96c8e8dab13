/*
 * Serializable holder of one text to upload, so it can travel as an intent extra and be read by
 * CloudRequestUtils.
 */
package com.landalia.pluginmain.cloudmodule.qrcode;

import java.io.Serializable;

/**
 * The text of a love letter to upload; handed between screens in an intent.
 */
public class QrCodeRequest implements Serializable {
    private String qrText;

    public QrCodeRequest(String qrText) {
        this.qrText = qrText;
    }

    public String getQrText() {
        return qrText;
    }
}
