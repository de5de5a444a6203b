package media;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the media scanner to add, update or drop the file at the path.
 */
public class MediaScanner {

    public MediaScanner(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
