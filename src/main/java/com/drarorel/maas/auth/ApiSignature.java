/*
 * Verifies an incoming request's signature header by rebuilding the signature and comparing. auth
 * parses the header into AuthSignatureInfo, checks its format and timestamp, gets the secret key
 * from the subclass, then re-signs a rewritten URI with ApiSigner using the caller's own timestamp
 * and expiration. The signature header that ApiSigner produces is then compared with the one
 * received. The checks run in a fixed order and the first failure decides the returned SignStatus,
 * so expiry is reported only for signatures that match.
 */
package com.drarorel.maas.auth;

import com.drarorel.maas.constants.SignConstants;
import com.drarorel.maas.enums.SignStatus;
import com.drarorel.maas.http.ApiSigner;
import com.drarorel.maas.model.AuthSignatureInfo;
import com.drarorel.maas.model.Credential;
import com.drarorel.maas.model.SignOptions;
import com.drarorel.maas.utils.DateUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.server.reactive.ServerHttpRequest;

public abstract class ApiSignature {

  public SignStatus auth( ServerHttpRequest request ) {
    String url = request.getURI().toString();

    String httpMethod = request.getMethodValue();

    String signature = request.getHeaders().getFirst( SignConstants.SIGNATURE_HEADER_NAME );

    if ( StringUtils.isEmpty( signature ) ) {
      return SignStatus.SignatureEmpty;
    }

    AuthSignatureInfo signatureInfo = new AuthSignatureInfo( signature );

    if ( !signatureInfo.isOk() ) {
      return SignStatus.SignatureFormatiInvalid;
    }

    // 格式:yyyy-MM-dd'T'HH:mm:ss'Z'
    String timestamp = signatureInfo.getTimestamp();

    if ( !DateUtil.isValidFormat( SignConstants.DATE_TIME_FORMATTER, timestamp ) ) {
      return SignStatus.TimestampInvalid;
    }

    String accessKey = signatureInfo.getAccessKey();

    String secretKey = this.getSecretKey( accessKey );

    if ( secretKey == null ) {
      return SignStatus.AccessKeyInvalid;
    }

    Credential credential = new Credential( accessKey, secretKey );

    ApiSigner apiSigner = new ApiSigner( credential );
    URI uri = URI.create( url );
    URI uriNew =
      URI.create( uri.getScheme() + "://" + uri.getHost() +"/maas-gateway" +  uri.getPath() + ( uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery() ) );
    Map<String, String> headers = new HashMap<>();
    headers.put( "Host", uriNew.getHost() );
    // Reusing the received timestamp and expiration gives the signer the same inputs the sender
    // used, so equal output means the same secret key signed the same request.
    apiSigner.sign( httpMethod, uriNew, headers, new SignOptions() {
      {
        this.setExpirationInSeconds( signatureInfo.getExpirationInSeconds() );// 设置过期时间
        this.setTimestamp( signatureInfo.getTimestamp() );
      }
    } );

    String newSignature = headers.get( SignConstants.SIGNATURE_HEADER_NAME );

    if ( !newSignature.equals( signature ) ) {
      return SignStatus.SignatureMismatched;
    }

    if ( signatureInfo.isExpired() ) {
      return SignStatus.TimestampExpired;
    }

    return SignStatus.Success;
  }

  /**
   * A null return is reported as AccessKeyInvalid before any signing is attempted.
   */
  protected abstract String getSecretKey(String accessKey);
}
