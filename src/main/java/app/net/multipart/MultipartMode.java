/*
 * Names the two header encodings a multipart writer can be built with.
 */
package app.net.multipart;

/**
 * STRICT writes every part header in ASCII; BROWSER_COMPATIBLE writes only Content-Disposition
 * (and Content-Type for files) in the writer's charset.
 */
public enum MultipartMode {
    STRICT,
    BROWSER_COMPATIBLE
}
