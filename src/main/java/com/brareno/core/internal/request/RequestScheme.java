package com.brareno.core.internal.request;

/**
 * The scheme of a request, with the port that goes with it. When the setting
 * "brareno.api.host" names a host:port, the port is -1 so that the one in the host is used.
 */
public enum RequestScheme {
    HTTP(80), HTTPS(443);

    public final int port;

    RequestScheme(int port) {
        this.port = System.getProperty(RequestProcessor.HOST_SETTING) == null ? port : -1;
    }
}
