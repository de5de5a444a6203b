package listener;

/**
 * What a grid of frames, cards or menu items asks of its screen.
 */
public interface FrameClickListener {

    /**
     * A cell was tapped: its image (drawable id, file path or icon URL) and its download URL.
     */
    void onFrameClick(String image, String downloadUrl, int position);

    /**
     * A card of the home menu was tapped: 0 frames, 1 live wallpaper, 2 dual frames, 3 greetings,
     * 4 creations.
     */
    void onMenuSelected(int index);

    /**
     * The view type (a layout id) of the row at the position, one of the two layouts given.
     */
    int getViewType(int position, int layout, int adLayout);

    int getSingleViewType(int position, int layout);
}
