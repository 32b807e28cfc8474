/*
 * Holds a shared US-ASCII charset constant; the private constructor stops instances.
 */
package app.net.multipart;

import java.nio.charset.Charset;

public final class MimeCharsets {

    public static final Charset ASCII = Charset.forName("US-ASCII");

    private MimeCharsets() {
    }
}
