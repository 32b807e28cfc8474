/*
 * Builds the header fields of one multipart form-data part from a field name and its ContentPart,
 * all in the constructor, and keeps them next to the body for a writer to emit.
 */
package app.net.multipart;

import app.net.multipart.part.ContentPart;

/**
 * A named form-data part: its headers are made once from the name and the body.
 */
public class BodyPart {

    private final ContentPart body;
    private final PartHeaders headers = new PartHeaders();

    public BodyPart(String name, ContentPart body) {
        this.body = body;

        // The name and filename go between quotes unchanged, so a field named Email with no
        // filename gives form-data; name="Email".
        StringBuilder disposition = new StringBuilder("form-data; name=\"").append(name).append('"');
        if (body.getFilename() != null) {
            disposition.append("; filename=\"").append(body.getFilename()).append('"');
        }
        this.headers.addField(new FormField("Content-Disposition", disposition.toString()));

        // A StringPart here gives text/plain; charset=UTF-8, and its 8bit becomes the
        // Content-Transfer-Encoding value.
        StringBuilder type = new StringBuilder(body.getMimeType());
        if (body.getCharset() != null) {
            type.append("; charset=").append(body.getCharset());
        }
        this.headers.addField(new FormField("Content-Type", type.toString()));
        this.headers.addField(new FormField("Content-Transfer-Encoding", body.getTransferEncoding()));
    }

    public ContentPart getBody() {
        return this.body;
    }

    public PartHeaders getHeaders() {
        return this.headers;
    }
}
