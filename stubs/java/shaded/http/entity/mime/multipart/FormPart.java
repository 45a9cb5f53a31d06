/*
 * Stand-in for the shaded copy of Apache httpmime that the SDK was built with: a thin adapter
 * handing on to httpmime 4.5 (org.apache.http.entity.mime).
 */
package shaded.http.entity.mime.multipart;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.ContentBody;

/** One named part of a multipart form: httpmime's FormBodyPart. */
@SuppressWarnings("deprecation")
public class FormPart extends FormBodyPart {

    public FormPart(String name, ContentBody body) {
        super(name, body);
    }
}
