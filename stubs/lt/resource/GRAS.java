/*
 * Stand-in for the game's resource access library (lt.resource), which no registry serves:
 * resources come from the class path, and read fills a whole array from a stream.
 */
package lt.resource;

import java.io.IOException;
import java.io.InputStream;

public class GRAS {
    public static InputStream getResourceAsStream(String path) {
        return GRAS.class.getResourceAsStream(path);
    }

    public static int read(InputStream in, byte[] buffer) throws IOException {
        int n = 0;
        while (n < buffer.length) {
            int r = in.read(buffer, n, buffer.length - n);
            if (r < 0) {
                throw new IOException("end of stream");
            }
            n += r;
        }
        return n;
    }
}
