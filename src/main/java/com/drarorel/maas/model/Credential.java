/*
 * Pairs an access key, which ApiSigner writes into the signature, with the secret it uses only as
 * an HMAC key.
 */
package com.drarorel.maas.model;

public class Credential {

    private String accessKey;
    private String secretKey;

    public Credential(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
