/*
 * Stand-in for the shaded copy of Apache httpmime that the SDK was built with: a thin adapter
 * handing on to httpmime 4.5 (org.apache.http.entity.mime).
 */
package shaded.http.entity.mime.multipart;

import org.apache.http.entity.mime.HttpMultipartMode;

/** The multipart mode; handed on as httpmime's HttpMultipartMode of the same name. */
public enum MultipartMode {
    STRICT(HttpMultipartMode.STRICT);

    final HttpMultipartMode mode;

    MultipartMode(HttpMultipartMode mode) {
        this.mode = mode;
    }
}
