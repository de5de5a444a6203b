/*
 * Main menu row made of five cards. The constructor looks up the cards once, and bind attaches a
 * click handler to each. A click posts a task to the main looper that runs 250 ms later and calls
 * the listener's onMenuSelected with a fixed index: frames 0, set wall 1, dual frames 2, greetings
 * 3 and creations 4. The listener is checked for null only when the delayed task runs.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.cardview.widget.CardView;

import model.FrameItem;

import com.ralrodor.newyear2024.R;

import listener.FrameClickListener;

public class MainMenuHolder extends BaseMenuViewHolder<FrameItem, FrameClickListener> {


    /**
     * The context argument is not used. Looking the views up once here means bind only has to
     * attach listeners.
     */
    @SuppressLint("CheckResult")
    public MainMenuHolder(Context context, View view, FrameClickListener listener) {
        super(view, listener);

        bindViews();
    }

    /**
     * findViewById returns null for an id that is not in the inflated layout; bind would then
     * throw NullPointerException, which its catch block prints.
     */
    private void bindViews() {
        framesCard = itemView.findViewById(R.id.img_btn_frames);
        setWallCard = itemView.findViewById(R.id.img_btn_set_wall);
        greetingsCard = itemView.findViewById(R.id.img_btn_greetings);
        dualFramesCard = itemView.findViewById(R.id.img_btn_dual_frames);
        creationsCard = itemView.findViewById(R.id.img_btn_creations);
    }

    /**
     * Runs 250 ms after the tap. The listener is read at that point, so a listener cleared in the
     * meantime is skipped. Any exception from the callback is printed and swallowed.
     */
    private void navigateToFrames() {
        try {
            if (getListener() != null) {
                getListener().onMenuSelected(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tap posts its own task and none is ever cancelled, so two taps within 250 ms lead to
     * two onMenuSelected(0) calls.
     */
    private void onFramesClicked(View v) {
        new Handler(Looper.getMainLooper()).postDelayed(this::navigateToFrames, 250);
    }

    private void navigateToSetWall() {
        try {
            if (getListener() != null) {
                getListener().onMenuSelected(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSetWallClicked(View v) {
        new Handler(Looper.getMainLooper()).postDelayed(this::navigateToSetWall, 250);
    }


    private void navigateToDualFrames() {
        try {
            if (getListener() != null) {
                getListener().onMenuSelected(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDualFramesClicked(View v) {
        new Handler(Looper.getMainLooper()).postDelayed(this::navigateToDualFrames, 250);
    }

    private void navigateToGreetings() {
        try {
            if (getListener() != null) {
                getListener().onMenuSelected(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGreetingsClicked(View v) {
        new Handler(Looper.getMainLooper()).postDelayed(this::navigateToGreetings, 250);
    }


    private void navigateToCreations() {
        try {
            if (getListener() != null) {
                getListener().onMenuSelected(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCreationsClicked(View v) {
        new Handler(Looper.getMainLooper()).postDelayed(this::navigateToCreations, 250);
    }


    /**
     * The item and all other arguments are ignored. setOnClickListener replaces the earlier
     * listener, so binding again does not stack handlers.
     */
    @Override
    public void bind(FrameItem item, int position, boolean showLabels, boolean showIcons, int progress, int downloadingPosition) {
        try {
            framesCard.setOnClickListener(this::onFramesClicked);
            setWallCard.setOnClickListener(this::onSetWallClicked);
            dualFramesCard.setOnClickListener(this::onDualFramesClicked);
            greetingsCard.setOnClickListener(this::onGreetingsClicked);
            creationsCard.setOnClickListener(this::onCreationsClicked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigned in bindViews from the constructor; bind reads them.
     */
    private CardView framesCard, setWallCard, greetingsCard, dualFramesCard, creationsCard;
}
