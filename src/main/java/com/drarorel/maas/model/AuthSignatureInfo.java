/*
 * Parses a signature header value made of six '/'-separated parts and decides whether its
 * timestamp plus lifetime has passed. isOk marks a complete parse, and callers need to check it
 * before using the getters or isExpired.
 */
package com.drarorel.maas.model;

import com.drarorel.maas.constants.SignConstants;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;

public class AuthSignatureInfo {

    private String authVersion;
    private String accessKey;
    private String timestamp;
    private Integer expirationInSeconds;
    private String signedHeaders;
    private String signature;
    private String[] signatureArray;
    private boolean isOk;

    public AuthSignatureInfo() {
    }

    /**
     * Any part count other than six, or a non-numeric fourth part, leaves isOk false with some
     * fields set. For example, v/ak/ts/abc/h/s stops after the timestamp. String.split drops
     * trailing empty parts, so a trailing "/" yields fewer than six.
     */
    public AuthSignatureInfo(String str) {
        signatureArray = str.split("/");
        if (signatureArray.length == 6) {

            this.authVersion = signatureArray[0];
            this.accessKey = signatureArray[1];
            this.timestamp = signatureArray[2];
            try {
                this.expirationInSeconds = Integer.parseInt(signatureArray[3]);
            } catch (NumberFormatException e) {
                return;
            }
            this.signedHeaders = signatureArray[4];
            this.signature = signatureArray[5];
            isOk = true;
        }
    }

    public boolean isOk() {
        return this.isOk;
    }

    public String getAuthVersion() {
        return authVersion;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Integer getExpirationInSeconds() {
        return expirationInSeconds;
    }

    /**
     * The value counts as expired only when timestamp plus lifetime is strictly before now, so a
     * 300-second lifetime is still valid at exactly T+300s. The 1000L factor keeps the
     * multiplication in long.
     */
    public boolean isExpired(){
        LocalDateTime ldt = LocalDateTime.parse(this.timestamp, SignConstants.DATE_TIME_FORMATTER);
        Date date=Date.from(ldt.atZone( ZoneOffset.UTC).toInstant());
        Date now = new Date();
        return date.getTime() + (this.expirationInSeconds*1000L) < now.getTime();
    }

    public String getSignedHeaders() {
        return signedHeaders;
    }

    public String getSignature() {
        return signature;
    }

}
