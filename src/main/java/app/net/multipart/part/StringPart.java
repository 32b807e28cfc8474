/*
 * Encodes a text field to UTF-8 bytes once, at construction, so writeTo and getContentLength
 * always describe the same bytes.
 */
package app.net.multipart.part;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A plain text field, sent as UTF-8.
 */
public class StringPart extends ContentPart {

    private final byte[] data;

    public StringPart(String text) {
        super("text/plain");
        // The length counts bytes, not characters: "é" has length 2.
        this.data = text.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(this.data);
    }

    @Override
    public String getCharset() {
        // Must name the charset used in the constructor, because BodyPart puts it into
        // Content-Type.
        return "UTF-8";
    }

    @Override
    public String getTransferEncoding() {
        return "8bit";
    }

    @Override
    public long getContentLength() {
        return this.data.length;
    }
}
