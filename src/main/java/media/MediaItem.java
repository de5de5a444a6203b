/*
 * Carries one media entry's uri string, name and id between Android components as a Parcelable.
 */
package media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved image or GIF: its content Uri as a string, its file name and its MediaStore id.
 */
public class MediaItem implements Parcelable {
    private String uri;
    private String name;
    private long id;

    public MediaItem() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, uri, name, then id; changing one
     * order without the other garbles the values.
     */
    protected MediaItem(Parcel in) {
        uri = in.readString();
        name = in.readString();
        id = in.readLong();
    }

    /**
     * Used by Android to rebuild items, and arrays of them, from a Parcel.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(name);
        dest.writeLong(id);
    }
}
