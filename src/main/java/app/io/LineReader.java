/*
 * Reads LF- or CRLF-terminated lines of UTF-8 text from an InputStream through its own byte
 * buffer. readLine first scans the buffered bytes for a newline and decodes that slice directly;
 * when a line runs past the buffer it gathers bytes across refills in a ByteArrayOutputStream
 * whose toString drops a trailing CR. readLine and close both lock on the stream, and a null
 * buffer marks the reader closed. Reaching end of stream throws EOFException from fill rather than
 * returning null.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

class LineReader implements Closeable {
    private final InputStream in;
    private final Charset charset;

    private byte[] buffer;

    /**
     * pos is the next unread byte and limit the end of valid data; pos >= limit means the buffer
     * is used up.
     */
    private int pos;
    private int limit;

    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            throw null;
        } else if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        } else if (!charset.equals(StandardCharsets.UTF_8)) {
            throw new IllegalArgumentException("Unsupported encoding");
        } else {
            this.in = in;
            this.charset = charset;
            this.buffer = new byte[capacity];
        }
    }

    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    private void fill() throws IOException {
        // Each fill reads from index 0, overwriting earlier bytes, so any partial line must be
        // copied out before calling it.
        final int read = this.in.read(this.buffer, 0, this.buffer.length);
        if (read == -1) {
            throw new EOFException();
        } else {
            this.pos = 0;
            this.limit = read;
        }
    }

    public void close() throws IOException {
        // A second close sees the null buffer and does nothing, so the stream is closed only once.
        synchronized (this.in) {
            if (this.buffer != null) {
                this.buffer = null;
                this.in.close();
            }
        }
    }

    public String readLine() throws IOException {
        synchronized (this.in) {
            if (this.buffer == null) {
                throw new IOException("LineReader is closed");
            } else {
                if (this.pos >= this.limit) {
                    this.fill();
                }

                for (int i = this.pos; i != this.limit; ++i) {
                    if (this.buffer[i] == 10) {
                        int lineEnd = i;
                        // The CR is trimmed only when it sits inside the current line; with buffer
                        // "ab\r\n" and pos 0, the newline is at 3, lineEnd becomes 2, "ab" is
                        // returned and pos moves to 4.
                        if (i != this.pos && this.buffer[i - 1] == 13) {
                            lineEnd = i - 1;
                        }

                        String res = new String(this.buffer, this.pos, lineEnd - this.pos, this.charset.name());
                        this.pos = i + 1;
                        return res;
                    }
                }

                // Sized for the leftover bytes plus 80 so a typical continuation fits without
                // growing.
                final ByteArrayOutputStream out = new ByteArrayOutputStream(this.limit - this.pos + 80) {
                    public String toString() {
                        int length = this.count;
                        // Handles a CR that ended the previous buffer while its LF started the
                        // next one, which the in-buffer check cannot see.
                        if (length > 0 && this.buf[length - 1] == 13) {
                            --length;
                        }

                        try {
                            return new String(this.buf, 0, length, charset.name());
                        } catch (UnsupportedEncodingException e) {
                            throw new AssertionError(e);
                        }
                    }
                };

                while (true) {
                    out.write(this.buffer, this.pos, this.limit - this.pos);
                    // Setting limit to -1 before the fill keeps pos >= limit if fill throws, so
                    // the next readLine tries a fresh fill instead of rereading stale bytes.
                    this.limit = -1;
                    this.fill();

                    for (int i = this.pos; i != this.limit; ++i) {
                        if (this.buffer[i] == 10) {
                            // Skipped when the newline is the first byte of the refill, since
                            // there is nothing left to copy.
                            if (i != this.pos) {
                                out.write(this.buffer, this.pos, i - this.pos);
                            }

                            this.pos = i + 1;
                            return out.toString();
                        }
                    }
                }
            }
        }
    }
}
