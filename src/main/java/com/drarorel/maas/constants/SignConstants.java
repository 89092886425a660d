/*
 * Shared constants for building and checking signatures: the version tag, header names, the
 * default header set to sign, the joiners for canonical strings and the UTC timestamp format.
 */
package com.drarorel.maas.constants;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SignConstants {

    public static final String BCE_AUTH_VERSION = "cnki-auth-v1";
    public static final String BCE_PREFIX_LOWER_CASE = "x-cnki-";
    public static final String SIGNATURE_HEADER_NAME = "X-cnki-Signature";

    public static final Set<String> DEFAULT_HEADERS_TO_SIGN =
            new HashSet<String>(Arrays.asList("host", "content-length", "content-type", "content-md5"));

    /**
     * The 'Z' is a literal and the zone is fixed to UTC, so AuthSignatureInfo.isExpired reads a
     * parsed LocalDateTime as UTC.
     */
    public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter
            .ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
            .withZone(ZoneOffset.UTC);

    public static final String HEADER_JOINER = "\n";
    public static final String QUERY_STRING_JOINER = "&";
    public static final String SIGNED_HEADER_STRING_JOINER = ";";
    public static final String ACCESS_KEY ="ACCESS_KEY";
    public static final String SIGNATUREINFO = "SIGNATUREINFO";

}
