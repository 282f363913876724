package ezek.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** HTTP GETs to the permit office's server. */
public class TransportFactory {
    private static final TransportFactory instance = new TransportFactory();

    public static TransportFactory getInstance() {
        return instance;
    }

    /** The body of the answer, read as UTF-8. */
    public String transport(String url) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            copy(in, body);
        }
        return body.toString("UTF-8");
    }

    /** Saves the body of the answer as dir/fileName, making dir when it is missing; true when that worked. */
    public static boolean downLoadFile(String url, String fileName, String dir) {
        new File(dir).mkdirs();
        try (InputStream in = new URL(url).openStream();
             OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.e("TransportFactory", e.toString());
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
    }
}
