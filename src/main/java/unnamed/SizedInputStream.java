package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream with known size. This size should match the number of bytes that can be
 * read from read methods.
 */
public class SizedInputStream extends InputStream {
    private final InputStream is;
    private final int size;

    /**
     * size is not checked against the wrapped stream; the caller must pass the real byte count.
     */
    public SizedInputStream(InputStream is, int size) {
        this.is = is;
        this.size = size;
    }

    /**
     * Always returns the fixed size, even after reading: 10 of 100 bytes read still reports 100.
     */
    @Override
    public int available() {
        return size;
    }

    @Override
    public void close() throws IOException {
        // Closing this stream also closes the wrapped one.
        is.close();
    }

    @Override
    public void mark(int readlimit) {
        is.mark(readlimit);
    }

    @Override
    public int read() throws IOException {
        return is.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return is.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return is.read(b, off, len);
    }

    @Override
    public void reset() throws IOException {
        is.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        return is.skip(n);
    }

    @Override
    public boolean markSupported() {
        return is.markSupported();
    }
}
