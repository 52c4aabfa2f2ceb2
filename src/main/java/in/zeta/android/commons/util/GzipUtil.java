package in.zeta.android.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import timber.log.Timber;

public class GzipUtil {

    public String decompress(final InputStream inputStream) {
        // 8192-byte buffer for the gzip reader, matching the read chunk below. Closing it on a
        // failed read closes the caller's stream too.
        try (GZIPInputStream unzipStream = new GZIPInputStream(inputStream, 8192)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            byte[] byteArray = new byte[8192];
            int count = 0;

            // read returns -1 at end of stream. A zero-length read keeps looping.
            while ((count = unzipStream.read(byteArray, 0, 8192)) >= 0) {
                output.write(byteArray, 0, count);
            }

            unzipStream.close();
            output.close();
            // The caller's stream is closed here on success.
            inputStream.close();

            // Decompressed bytes are decoded as UTF-8.
            return new String(output.toByteArray(), "UTF-8");
        } catch (IOException e) {
            Timber.e(e, "Unable to decompress file");
        }

        // Any IOException, including non-gzip input, yields null rather than an exception.
        return null;
    }
}
