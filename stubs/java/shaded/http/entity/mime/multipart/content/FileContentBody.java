/*
 * Stand-in for the shaded copy of Apache httpmime that the SDK was built with: a thin adapter
 * handing on to httpmime 4.5 (org.apache.http.entity.mime).
 */
package shaded.http.entity.mime.multipart.content;

import java.io.File;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;

/** A file part's body: httpmime's FileBody with the given file name, MIME type and charset. */
public class FileContentBody extends FileBody {

    public FileContentBody(File file, String fileName, String mimeType, String charset) {
        super(file, ContentType.create(mimeType, charset), fileName);
    }
}
