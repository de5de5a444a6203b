/*
 * Pager adapter that previews saved media items, passing isInfinite on to the LoopingPagerAdapter
 * base. imageMode, fixed in the constructor, decides both the page layout inflated in createView
 * and how bindView fills it: either a plain ImageView, or a zoomable TouchImageView with the GIF
 * view hidden. In both modes Picasso loads the item's URI string, and the page gets a content
 * description numbered from 1.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ralrodor.newyear2024.LoopingPagerAdapter;
import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.TouchImageView;

import java.util.ArrayList;

import media.MediaItem;
import pl.droidsonroids.gif.GifImageView;

public class PreviewPagerAdapter extends LoopingPagerAdapter<MediaItem>
{
    /**
     * Drives both createView and bindView, so the layout chosen there always contains the view ids
     * that bindView looks up.
     */
    private final boolean imageMode;

    public PreviewPagerAdapter(Context context, ArrayList<MediaItem> itemList, boolean isInfinite, boolean imageMode, boolean isMiniature)
    {
        super(context, itemList, isInfinite);
        this.imageMode = imageMode;
    }

    @Override
    protected View createView(int position, ViewGroup container, int index)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        int layoutId;

        // Image mode uses the simple page; otherwise the zoom page, which holds both a GIF view
        // and a touch view.
        if(imageMode)
            layoutId = R.layout.item_view_pager;
        else
            layoutId = R.layout.item_zoom_view_pager;

        return layoutInflater.inflate(layoutId, container, false);
    }

    @Override
    protected void bindView(View convertView, int listPosition, int viewType)
    {
        // Failures during binding, such as a view id missing from the layout or a bad position,
        // are printed and swallowed, so the page is left unfilled instead of stopping the pager.
        try
        {
            if(imageMode)
            {
                ImageView imageView = convertView.findViewById(R.id.preview_image);

                Picasso.get()
                        .load(Uri.parse(items.get(listPosition).getUri()))
                        .into(imageView);
                // The description is the saved_image string followed by the 1-based position:
                // listPosition 0 gives that string with 1 appended.
                imageView.setContentDescription(context.getString(R.string.saved_image) + (listPosition + 1));
            }
            else
            {
                GifImageView gifImageView = convertView.findViewById(R.id.preview_zoom_image);

                TouchImageView imageView = convertView.findViewById(R.id.touch_image);
                try
                {
                    // Only the touch view is shown in this mode; the GIF view is always hidden
                    // here.
                    gifImageView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);

                    Picasso.get()
                            .load(Uri.parse(items.get(listPosition).getUri()))
                            .into(imageView);

                    // Stores the list position on the view, where getTag can read it back.
                    imageView.setTag(listPosition);
                    imageView.setContentDescription(context.getString(R.string.saved_image) + (listPosition + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
