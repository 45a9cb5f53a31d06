package com.brareno.core.internal.request;

/**
 * The HTTP method of a request; a composite request sends name() as "req_method".
 */
public enum HttpMethod {
    GET, POST
}
