package model;

import com.google.android.gms.ads.nativead.NativeAd;

import java.io.File;
import java.util.List;

/**
 * One cell of a frame or card grid: its image (a drawable id as digits, a file path or an icon
 * URL), the URL of the full frame to download, its status ("", "Download" or "New"), its shape
 * (SQUARE, VERTICAL or LANDSCAPE), or the native ad shown in its place.
 */
public class FrameItem {
    private String imagePath;
    private String downloadUrl;
    private String status;
    private String frameType;
    private NativeAd nativeAd;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFrameType() {
        return frameType;
    }

    public void setFrameType(String frameType) {
        this.frameType = frameType;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * The position of the item a file was downloaded for, found by its file name, or -1.
     */
    public static int indexOfDownload(List<FrameItem> items, String path) {
        String name = "/" + new File(path).getName();
        for (int i = 0; i < items.size(); i++) {
            String url = items.get(i).getDownloadUrl();
            if (url != null && url.endsWith(name)) {
                return i;
            }
        }
        return -1;
    }
}
