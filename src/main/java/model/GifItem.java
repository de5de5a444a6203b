package model;

import java.io.Serializable;

/**
 * An animated sticker of the GIF picker: its icon, its name and the drawables of its frames.
 */
public class GifItem implements Serializable {
    private int imageResId;
    private String name;
    private int[] frames;
    private String gifSource;

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int[] getFrames() {
        return frames;
    }

    public void setFrames(int[] frames) {
        this.frames = frames;
    }

    /**
     * A GIF file to show in place of the icon; the picker's items have none.
     */
    public boolean hasGifSource() {
        return gifSource != null;
    }

    public String getGifSource() {
        return gifSource;
    }
}
