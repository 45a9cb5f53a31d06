/*
 * Stand-in for the shaded copy of Apache httpmime that the SDK was built with: a thin adapter
 * handing on to httpmime 4.5 (org.apache.http.entity.mime).
 */
package shaded.http.entity.mime.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * A multipart/form-data entity. Parts are added first; the entity is built by httpmime's
 * MultipartEntityBuilder when it is first read.
 */
public class MultipartFormEntity implements HttpEntity {
    private final MultipartEntityBuilder builder;
    private HttpEntity entity = null;

    /** The byte argument is kept for the callers' sake; httpmime has no use for it. */
    public MultipartFormEntity(MultipartMode mode, byte unused) {
        this.builder = MultipartEntityBuilder.create().setMode(mode.mode);
    }

    public void addPart(FormPart part) {
        builder.addPart(part);
        entity = null;
    }

    private HttpEntity entity() {
        if (entity == null) {
            entity = builder.build();
        }
        return entity;
    }

    @Override
    public boolean isRepeatable() {
        return entity().isRepeatable();
    }

    @Override
    public boolean isChunked() {
        return entity().isChunked();
    }

    @Override
    public long getContentLength() {
        return entity().getContentLength();
    }

    @Override
    public Header getContentType() {
        return entity().getContentType();
    }

    @Override
    public Header getContentEncoding() {
        return entity().getContentEncoding();
    }

    @Override
    public InputStream getContent() throws IOException {
        return entity().getContent();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        entity().writeTo(out);
    }

    @Override
    public boolean isStreaming() {
        return entity().isStreaming();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void consumeContent() throws IOException {
        entity().consumeContent();
    }
}
