/*
 * List adapter that pairs each label with an image from a parallel array of drawable ids and shows
 * the row at the given index as checked. getView builds a new row on every call, loads the image
 * with Glide, and sets white label text over a white background resource.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralrodor.newyear2024.R;

/**
 * The ViewHolder lint check is suppressed because getView inflates a fresh row instead of reusing
 * convertView; as a result no row keeps a checked state from an earlier position.
 */
@SuppressLint("ViewHolder")
public class ImageChoiceAdapter extends ArrayAdapter<CharSequence>
{
    private int[] imageIds;
    private int selectedIndex;

    /**
     * aImageIds must be at least as long as objects, since getView indexes both by the same
     * position; index is the row drawn as checked.
     */
    public ImageChoiceAdapter(Context context, int resource, CharSequence[] objects, int[] aImageIds, int index)
    {
        super(context, resource, objects);
        selectedIndex = index;
        imageIds = aImageIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The context given to the constructor must be an Activity, or this cast throws.
        Activity activity = (Activity)getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.listitem,parent,false);
        view.setBackgroundResource(R.color.White);

        ImageView imageView = view.findViewById(R.id.image);
        Glide.with(activity).load(imageIds[position]).thumbnail(0.1f).into(imageView);

        CheckedTextView textView = view.findViewById(R.id.check);
        textView.setTextColor(Color.WHITE);
        textView.setText(getItem(position));

        // Only the selected row is set checked; other rows keep the unchecked state of a newly
        // inflated view.
        if(position == selectedIndex)
            textView.setChecked(true);

        return view;
    }
}
