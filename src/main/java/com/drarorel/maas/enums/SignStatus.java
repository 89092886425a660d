/*
 * The possible outcomes of signature verification, each with a numeric key and a message.
 * ApiSignature.auth returns exactly one of them.
 */
package com.drarorel.maas.enums;

public enum  SignStatus {
    Success(0, "success"),
    SignatureEmpty(1, "Signature is empty."),
    SignatureFormatiInvalid(2,"Signature is invalid: Signature format is invalid."),
    TimestampInvalid(3,"Signature is invalid: Timestamp is invalid."),
    AccessKeyInvalid(4,"Signature is invalid:AccessKey is invalid."),
    SignatureMismatched(5,"Signature is invalid: Signature is mismatched."),
    TimestampExpired(6, "Signature is invalid: Timestamp is expired.");
    /**
     * Keys run 0 to 6 in the order that auth performs its checks, and 0 is the only success value.
     */
    private Integer key;
    private String message;


    SignStatus(Integer key, String message) {
        this.key=key;
        this.message=message;
    }
    public Integer getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

}
