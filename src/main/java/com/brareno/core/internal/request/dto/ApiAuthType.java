package com.brareno.core.internal.request.dto;

/**
 * What RequestProcessor adds to a request's params: nothing, the app credentials
 * (PPConfig.toMap()) or the member's access_token.
 */
public enum ApiAuthType {
    NO_AUTH, APP_AUTH, TOKEN_AUTH
}
