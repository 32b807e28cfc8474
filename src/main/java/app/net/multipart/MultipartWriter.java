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

/**
 * Writes a multipart body: each part is a "--boundary" line, its headers, a blank line, the body
 * and a line break, followed by a closing "--boundary--" line.
 */
public class MultipartWriter
{
    private final String subtype;
    private final Charset charset;
    private final String boundary;
    private final List<BodyPart> parts;
    private final MultipartMode mode;

    /**
     * Separator between a header name and its value.
     */
    private static final ByteArrayBuffer encodeBytes = encode(MimeCharsets.ASCII, ": ");
    private static final ByteArrayBuffer lineBreak = encode(MimeCharsets.ASCII, "\r\n");
    private static final ByteArrayBuffer boundaryPrefix = encode(MimeCharsets.ASCII, "--");

    private static ByteArrayBuffer encode(Charset paramCharset, String paramString)
    {
        ByteBuffer bytebuffer = paramCharset.encode(CharBuffer.wrap(paramString));
        ByteArrayBuffer bytearraybuffer = new ByteArrayBuffer(bytebuffer.remaining());
        bytearraybuffer.append(bytebuffer.array(), bytebuffer.position(), bytebuffer.remaining());
        return bytearraybuffer;
    }

    private static void writeBuffer(ByteArrayBuffer paramByteArrayBuffer, OutputStream paramOutputStream)
            throws IOException
    {
        paramOutputStream.write(paramByteArrayBuffer.buffer(), 0, paramByteArrayBuffer.length());
    }

    private static void writeString(String paramString, Charset paramCharset, OutputStream paramOutputStream)
            throws IOException
    {
        writeBuffer(encode(paramCharset, paramString), paramOutputStream);
    }

    private static void writeString(String paramString, OutputStream paramOutputStream)
            throws IOException
    {
        writeBuffer(encode(MimeCharsets.ASCII, paramString), paramOutputStream);
    }

    private static void writePart(FormField paramFormField, OutputStream paramOutputStream)
            throws IOException
    {
        writeString(paramFormField.getName(), paramOutputStream);
        writeBuffer(encodeBytes, paramOutputStream);
        writeString(paramFormField.getValue(), paramOutputStream);
        writeBuffer(lineBreak, paramOutputStream);
    }

    private static void writePart(FormField paramFormField, Charset paramCharset, OutputStream paramOutputStream)
            throws IOException
    {
        writeString(paramFormField.getName(), paramCharset, paramOutputStream);
        writeBuffer(encodeBytes, paramOutputStream);
        writeString(paramFormField.getValue(), paramCharset, paramOutputStream);
        writeBuffer(lineBreak, paramOutputStream);
    }

    /**
     * Subtype and boundary must be non-null; a null charset falls back to ASCII for boundaries and
     * browser-mode headers.
     */
    public MultipartWriter(String paramString1, Charset paramCharset, String paramString2, MultipartMode paramMultipartMode)
    {
        if (paramString1 == null)
        {
            throw new IllegalArgumentException("Multipart subtype may not be null");
        }
        if (paramString2 == null)
        {
            throw new IllegalArgumentException("Multipart boundary may not be null");
        }
        this.subtype = paramString1;
        this.charset = (paramCharset == null ? MimeCharsets.ASCII : paramCharset);
        this.boundary = paramString2;
        this.parts = new ArrayList();
        this.mode = paramMultipartMode;
    }

    /**
     * Returns the live list, so changes to it change what is written and counted.
     */
    public List<BodyPart> getParts()
    {
        return this.parts;
    }

    /**
     * Null parts are silently ignored.
     */
    public void addPart(BodyPart paramBodyPart)
    {
        if(paramBodyPart != null)
            this.parts.add(paramBodyPart);
    }

    public String getBoundary()
    {
        return this.boundary;
    }

    /**
     * When the flag is false, bodies are skipped but all framing is written, so getContentLength
     * can measure the overhead alone.
     */
    private void writeParts(MultipartMode paramMultipartMode, OutputStream paramOutputStream, boolean paramBoolean)
            throws IOException
    {
        // The boundary is encoded with the writer's charset, not the fixed ASCII used for the
        // dashes and line breaks.
        ByteArrayBuffer localByteArrayBuffer = encode(this.charset, getBoundary());
        Iterator<BodyPart> localIterator = this.parts.iterator();
        while (localIterator.hasNext())
        {
            BodyPart localPart=localIterator.next();
            writeBuffer(boundaryPrefix, paramOutputStream);
            writeBuffer(localByteArrayBuffer, paramOutputStream);
            writeBuffer(lineBreak, paramOutputStream);
            PartHeaders localFormHeader = localPart.getHeaders();
            switch (paramMultipartMode)
            {
                // Writes every header field in ASCII.
                case STRICT:
                    Iterator<FormField> iterator=localFormHeader.iterator();
                    while (iterator.hasNext())
                    {
                        FormField localFormField = iterator.next();
                        writePart(localFormField, paramOutputStream);
                    }
                    break;

                // Writes only Content-Disposition, plus Content-Type when the body has a filename,
                // in the writer's charset.
                case BROWSER_COMPATIBLE:
                    writePart(localPart.getHeaders().getField("Content-Disposition"), this.charset, paramOutputStream);
                    if(localPart.getBody().getFilename() != null)
                        writePart(localPart.getHeaders().getField("Content-Type"), this.charset, paramOutputStream);
            }

            // This blank line ends the part headers. The line break after the body separates it
            // from the next boundary.
            writeBuffer(lineBreak, paramOutputStream);
            if (paramBoolean) {
                localPart.getBody().writeTo(paramOutputStream);
            }
            writeBuffer(lineBreak, paramOutputStream);
        }
        // Closing delimiter. With no parts, boundary "abc" gives only "--abc--\r\n", which is 9
        // bytes.
        writeBuffer(boundaryPrefix, paramOutputStream);
        writeBuffer(localByteArrayBuffer, paramOutputStream);
        writeBuffer(boundaryPrefix, paramOutputStream);
        writeBuffer(lineBreak, paramOutputStream);
    }

    public void writeTo(OutputStream paramOutputStream)
            throws IOException
    {
        writeParts(this.mode, paramOutputStream, true);
    }

    /**
     * Returns -1 when any part's length is unknown (negative) or framing cannot be measured.
     * Otherwise it returns the sum of body lengths plus the bytes of a body-less dry run.
     */
    public long getContentLength()
    {
        long l1 = 0L;
        long l2;
        Iterator<BodyPart> localIterator = this.parts.iterator();
        while (localIterator.hasNext())
        {
            BodyPart localPart = localIterator.next();
            long l3 = localPart.getBody().getContentLength();
            if (l3 < 0L)
            {
                l2 = -1L;
                return l2;
            }
            l1 += l3;
        }
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        l2 = -1L;
        try
        {
            writeParts(this.mode, localByteArrayOutputStream, false);
            l2 = l1 + localByteArrayOutputStream.toByteArray().length;
        }
        catch (IOException localIOException)
        {
            // length stays unknown
        }
        return l2;
    }
}
