/*
 * Signs an outgoing request by writing one header into the caller's map. The header carries the
 * access key, a timestamp, an expiry, the sorted signed header names and an HMAC-SHA256 hex
 * digest. The digest covers a canonical request built from the method, path, query and selected
 * headers, so the map must be mutable.
 */
package com.drarorel.maas.http;

import com.drarorel.maas.constants.SignConstants;
import com.drarorel.maas.model.Credential;
import com.drarorel.maas.model.SignOptions;

import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.web.util.UriUtils;

public class ApiSigner {

    private Credential credential;

    public ApiSigner(Credential credential) {
        this.credential = credential;
    }

    public void sign(String method, URI uri, Map<String, String> headers) {
        sign(method, uri, headers, new SignOptions());
    }

    public void sign(String method, URI uri, Map<String, String> headers, SignOptions options) {
        String timestamp = options.getTimestamp() != null
                ? options.getTimestamp() : SignConstants.DATE_TIME_FORMATTER.format(Instant.now());
        String authString = SignConstants.BCE_AUTH_VERSION + "/" + credential.getAccessKey() + "/"
                + timestamp + "/" + options.getExpirationInSeconds();
        // The key is derived in two steps: the hex text of HMAC(secret, authString) becomes the
        // key for the final digest, so a changed timestamp or expiry changes every signature.
        String signingKey = hmacSha256Hex(credential.getSecretKey(), authString);

        List<String> signedHeaders = new ArrayList<>();
        List<String> canonicalHeaders = new ArrayList<>();
        headers.forEach((name, value) -> {
            // Header names are trimmed and lowercased before the check, so "Host" is selected as
            // "host"; only the values are percent-encoded.
            String key = name.trim().toLowerCase();
            if (SignConstants.DEFAULT_HEADERS_TO_SIGN.contains(key) || key.startsWith(SignConstants.BCE_PREFIX_LOWER_CASE)) {
                signedHeaders.add(key);
                canonicalHeaders.add(key + ":" + encode(value.trim()));
            }
        });
        // Sorting makes the result independent of the map's iteration order, and canonical entries
        // sort by their whole "name:value" text.
        Collections.sort(signedHeaders);
        Collections.sort(canonicalHeaders);

        List<String> query = new ArrayList<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                // Each pair is decoded and then re-encoded, so "b=x%20y" stays "b=x%20y" and a
                // bare "flag" becomes "flag=".
                query.add(encode(UriUtils.decode(parts[0], StandardCharsets.UTF_8)) + "=" + (parts.length > 1 ? encode(UriUtils.decode(parts[1], StandardCharsets.UTF_8)) : ""));
            }
        }
        Collections.sort(query);

        // Encoding the path turns every "/" into %2F, which is then put back, so "/v1/chat" signs
        // as "/v1/chat" while other reserved characters stay encoded.
        String canonicalRequest = method.toUpperCase() + SignConstants.HEADER_JOINER
                + encode(uri.getPath()).replace("%2F", "/") + SignConstants.HEADER_JOINER
                + String.join(SignConstants.QUERY_STRING_JOINER, query) + SignConstants.HEADER_JOINER
                + String.join(SignConstants.HEADER_JOINER, canonicalHeaders);
        headers.put(SignConstants.SIGNATURE_HEADER_NAME, authString + "/"
                + String.join(SignConstants.SIGNED_HEADER_STRING_JOINER, signedHeaders) + "/"
                + hmacSha256Hex(signingKey, canonicalRequest));
    }

    private static String encode(String value) {
        return UriUtils.encode(value, StandardCharsets.UTF_8);
    }

    private static String hmacSha256Hex(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // Signum 1 keeps the 32-byte digest positive, and %064x left-pads it with zeros; a
            // digest starting with a zero byte would otherwise print fewer than 64 hex digits.
            return String.format("%064x", new BigInteger(1, mac.doFinal(data.getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
