/*
 * Fetches one absolute URL with a plain GET and streams the body into a new temp file in the
 * cache's tmp dir. The response handler rejects non-200 statuses, writes the file and pairs it
 * with the cache name derived from the URL. handleResponse passes that result through unchanged.
 * Being external, the request gets no prefix, locale or auth from RequestProcessor.
 */
package com.brareno.core.internal.request;

import com.brareno.core.exception.RequestFailException;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.UrlFile;
import com.brareno.core.internal.util.Cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Downloads an absolute URL into a temp file. The result names the file it is cached under.
 */
public class UrlFileGetRequest implements UrlRequest<UrlFile, UrlFile> {
    private final String url;

    public UrlFileGetRequest(String url) {
        this.url = url;
    }

    @Override
    public HttpUriRequest generateReq(Map<String, ? super Object> params, String urlPrefix) {
        // Params and prefix are ignored; the stored URL is sent as it is.
        return new HttpGet(url);
    }

    @Override
    public ApiAuthType getAuthType() {
        return ApiAuthType.NO_AUTH;
    }

    @Override
    public RequestScheme getScheme() {
        // The prefix check is case-sensitive: any URL not starting with lowercase "https:" counts
        // as HTTP.
        return url.startsWith("https:") ? RequestScheme.HTTPS : RequestScheme.HTTP;
    }

    @Override
    public String getRawUrl() {
        return url;
    }

    @Override
    public UrlFile handleResponse(UrlFile file) {
        return file;
    }

    @Override
    public boolean isExternalRequest() {
        return true;
    }

    /**
     * Any status other than 200 throws RequestFailException before the body is read.
     */
    @Override
    public ResponseHandler<UrlFile> getResponseHandler() {
        return new ResponseHandler<UrlFile>() {
            @Override
            public UrlFile handleResponse(HttpResponse response) throws IOException {
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw new RequestFailException(response.getStatusLine());
                }
                File tmp = File.createTempFile("pp_img", ".tmp", Cache.getTmpDir());
                FileOutputStream out = new FileOutputStream(tmp);
                try {
                    response.getEntity().writeTo(out);
                } catch (IOException e) {
                    tmp.delete();
                    throw e;
                } finally {
                    out.close();
                }
                // The temp file and its cache key are returned together; the file is not moved
                // here.
                return new UrlFile(tmp, Cache.getCacheFileName(url));
            }
        };
    }
}
