/*
 * Writes a list of body parts as a multipart body. Each part gets a boundary line, its header
 * lines, a blank line, its body and a line break, and a closing boundary ends the output. Subtype,
 * charset, boundary and mode are fixed in the constructor, and parts are added later and written
 * by writeTo. getContentLength runs the same writeParts routine without bodies to count the
 * framing bytes, so the count follows whatever writeTo emits.
 */
package app.net.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class MultipartWriter
{
    private final String subtype;
    private final Charset charset;
    private final String boundary;
    /**
     * Live list returned by getParts, so callers may change it directly; writeParts iterates it in
     * insertion order.
     */
    private final List<BodyPart> parts;
    private final MultipartMode mode;

    private static final ByteArrayBuffer fieldSeparator = encode(MimeCharsets.ASCII, ": ");
    private static final ByteArrayBuffer lineBreak = encode(MimeCharsets.ASCII, "\r\n");
    private static final ByteArrayBuffer boundaryPrefix = encode(MimeCharsets.ASCII, "--");

    /**
     * Copies exactly the encoded bytes into a buffer of that size. The position offset matters
     * because the encoder's backing array can be longer than its content.
     */
    private static ByteArrayBuffer encode(Charset charset, String string)
    {
        ByteBuffer encoded = charset.encode(CharBuffer.wrap(string));
        ByteArrayBuffer buffer = new ByteArrayBuffer(encoded.remaining());
        buffer.append(encoded.array(), encoded.position(), encoded.remaining());
        return buffer;
    }

    private static void writeBuffer(ByteArrayBuffer buffer, OutputStream out)
            throws IOException
    {
        out.write(buffer.buffer(), 0, buffer.length());
    }

    private static void writeString(String string, Charset charset, OutputStream out)
            throws IOException
    {
        writeBuffer(encode(charset, string), out);
    }

    private static void writeString(String string, OutputStream out)
            throws IOException
    {
        writeBuffer(encode(MimeCharsets.ASCII, string), out);
    }

    /**
     * Header line for STRICT mode: the name and value are always encoded as ASCII, whatever
     * charset the writer holds.
     */
    private static void writeField(FormField field, OutputStream out)
            throws IOException
    {
        writeString(field.getName(), out);
        writeBuffer(fieldSeparator, out);
        writeString(field.getValue(), out);
        writeBuffer(lineBreak, out);
    }

    /**
     * Header line for BROWSER_COMPATIBLE mode: the name and value use the writer's charset, so
     * non-ASCII values such as file names keep their characters.
     */
    private static void writeField(FormField field, Charset charset, OutputStream out)
            throws IOException
    {
        writeString(field.getName(), charset, out);
        writeBuffer(fieldSeparator, out);
        writeString(field.getValue(), charset, out);
        writeBuffer(lineBreak, out);
    }

    public MultipartWriter(String subtype, Charset charset, String boundary, MultipartMode mode)
    {
        if (subtype == null)
        {
            throw new IllegalArgumentException("Multipart subtype may not be null");
        }
        if (boundary == null)
        {
            throw new IllegalArgumentException("Multipart boundary may not be null");
        }
        this.subtype = subtype;
        // A null charset falls back to ASCII. The mode is stored unchecked, and a null mode throws
        // NullPointerException at the switch in writeParts.
        this.charset = (charset == null ? MimeCharsets.ASCII : charset);
        this.boundary = boundary;
        this.parts = new ArrayList();
        this.mode = mode;
    }

    public List<BodyPart> getParts()
    {
        return this.parts;
    }

    public void addPart(BodyPart part)
    {
        // Null parts are dropped silently, so every element of the list is non-null.
        if(part != null)
            this.parts.add(part);
    }

    public String getBoundary()
    {
        return this.boundary;
    }

    /**
     * With writeBodies false, the output holds every byte except the bodies, which is what
     * getContentLength measures.
     */
    private void writeParts(MultipartMode mode, OutputStream out, boolean writeBodies)
            throws IOException
    {
        ByteArrayBuffer boundaryBytes = encode(this.charset, getBoundary());
        Iterator<BodyPart> partIterator = this.parts.iterator();
        while (partIterator.hasNext())
        {
            BodyPart part=partIterator.next();
            writeBuffer(boundaryPrefix, out);
            writeBuffer(boundaryBytes, out);
            writeBuffer(lineBreak, out);
            PartHeaders headers = part.getHeaders();
            // STRICT writes every header of the part. BROWSER_COMPATIBLE writes only
            // Content-Disposition, plus Content-Type when the body reports a filename. Any other
            // mode writes no header lines.
            switch (mode)
            {
                case STRICT:
                    Iterator<FormField> iterator=headers.iterator();
                    while (iterator.hasNext())
                    {
                        FormField field = iterator.next();
                        writeField(field, out);
                    }
                    break;

                case BROWSER_COMPATIBLE:
                    writeField(part.getHeaders().getField("Content-Disposition"), this.charset, out);
                    if(part.getBody().getFilename() != null)
                        writeField(part.getHeaders().getField("Content-Type"), this.charset, out);
            }

            // This blank line ends the headers; the CRLF after the body separates it from the next
            // boundary or the closing delimiter.
            writeBuffer(lineBreak, out);
            if (writeBodies) {
                part.getBody().writeTo(out);
            }
            writeBuffer(lineBreak, out);
        }
        writeBuffer(boundaryPrefix, out);
        writeBuffer(boundaryBytes, out);
        writeBuffer(boundaryPrefix, out);
        writeBuffer(lineBreak, out);
    }

    public void writeTo(OutputStream out)
            throws IOException
    {
        writeParts(this.mode, out, true);
    }

    /**
     * Returns -1 as soon as any body reports a negative (unknown) length, and otherwise adds the
     * body lengths to the framing bytes. Example: boundary 'xyz', one part with a 20-byte header
     * line and a 5-byte body gives 7 ('--xyz' CRLF) + 20 + 2 + 2 + 9 ('--xyz--' CRLF) = 40 framing
     * bytes, so 45 in total.
     */
    public long getContentLength()
    {
        long bodiesLength = 0L;
        long contentLength;
        Iterator<BodyPart> partIterator = this.parts.iterator();
        while (partIterator.hasNext())
        {
            BodyPart part = partIterator.next();
            long bodyLength = part.getBody().getContentLength();
            if (bodyLength < 0L)
            {
                contentLength = -1L;
                return contentLength;
            }
            bodiesLength += bodyLength;
        }
        ByteArrayOutputStream framing = new ByteArrayOutputStream();
        contentLength = -1L;
        try
        {
            // This writes to an in-memory stream; if an IOException still escapes, the length
            // stays -1.
            writeParts(this.mode, framing, false);
            contentLength = bodiesLength + framing.toByteArray().length;
        }
        catch (IOException e)
        {
            // length stays unknown
        }
        return contentLength;
    }
}
