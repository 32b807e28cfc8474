/*
 * Body part backed by an in-memory byte array that is written out whole, with 'binary' transfer
 * encoding and no charset.
 */
package app.net.multipart.part;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayPart extends ContentPart {

    /**
     * Holds the array passed in, so later changes to it show up in writes and in getContentLength.
     */
    private final byte[] data;
    private final String filename;

    public ByteArrayPart(byte[] data, String mimeType, String name) {
        super(mimeType);
        if (data == null) {
            throw new IllegalArgumentException("byte[] may not be null");
        }
        this.data=data;
        this.filename = name;
    }

    @Override
    public String getFilename() {
        return this.filename;
    }

    @Override
    public void writeTo(OutputStream out)throws IOException {
        out.write(this.data);
    }

    @Override
    public String getCharset() {
        return null;
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    @Override
    public long getContentLength() {
        return data.length;
    }
}
