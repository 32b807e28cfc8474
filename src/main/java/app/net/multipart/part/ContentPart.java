/*
 * Describes one part body for multipart writing. Subclasses supply the bytes through writeTo and
 * the facts BodyPart turns into headers (filename, charset, transfer encoding); the MIME type is
 * fixed when the part is built.
 */
package app.net.multipart.part;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of one part: its bytes and what the part headers say about them.
 */
public abstract class ContentPart {

    private final String mimeType;

    public ContentPart(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * Null when the part is a plain field rather than a file.
     */
    public abstract String getFilename();

    public abstract void writeTo(OutputStream out) throws IOException;

    /**
     * Null when no charset applies.
     */
    public abstract String getCharset();

    /**
     * BodyPart uses this value unchanged for the Content-Transfer-Encoding header.
     */
    public abstract String getTransferEncoding();

    /**
     * Number of bytes writeTo writes, or -1 when unknown.
     */
    public abstract long getContentLength();
}
