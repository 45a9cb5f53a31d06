/*
 * Stand-in for the shaded copy of Apache httpmime that the SDK was built with: a thin adapter
 * handing on to httpmime 4.5 (org.apache.http.entity.mime).
 */
package shaded.http.entity.mime.multipart.content;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;

/** A text part's body: httpmime's StringBody as UTF-8 plain text. */
public class StringContentBody extends StringBody {

    public StringContentBody(String text) {
        super(text, ContentType.create("text/plain", "UTF-8"));
    }
}
