/*
 * Reads a whole stream into memory and decodes it to a string, closing the stream afterwards.
 */
package app.ads.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamUtils {
    public static String readToString(InputStream in, String encoding) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = in.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        byte[] data = baos.toByteArray();
        baos.close();
        in.close();
        // Decoding only after all bytes are read keeps multi-byte characters that span 1024-byte
        // chunks intact; an unknown encoding name throws.
        return new String(data, encoding);
    }

}
