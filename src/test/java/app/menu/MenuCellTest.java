package app.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrodor.newyear2024.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import listener.FrameClickListener;
import model.FrameItem;

@RunWith(RobolectricTestRunner.class)
public class MenuCellTest {

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private Object[] clicked;
    private final FrameClickListener listener = new FrameClickListener() {
        @Override
        public void onFrameClick(String image, String downloadUrl, int position) {
            clicked = new Object[]{image, downloadUrl, position};
        }

        @Override
        public void onMenuSelected(int index) {
        }

        @Override
        public int getViewType(int position, int layout, int adLayout) {
            return layout;
        }

        @Override
        public int getSingleViewType(int position, int layout) {
            return layout;
        }
    };
    private final View view = activity.getLayoutInflater().inflate(R.layout.main_menu_triple_item_layout,
            (ViewGroup) activity.findViewById(android.R.id.content), false);
    private final SizedMenuItemHolder holder = new SizedMenuItemHolder(activity, view, listener);

    private static FrameItem item(String image, String status, String shape) {
        FrameItem item = new FrameItem();
        item.setImagePath(image);
        item.setDownloadUrl("http://127.0.0.1/frame.png");
        item.setStatus(status);
        item.setFrameType(shape);
        return item;
    }

    private int visibility(int id) {
        return view.findViewById(id).getVisibility();
    }

    @Test
    public void cellShowsDownloadProgressAndNew() {
        FrameItem remote = item("https://127.0.0.1/icon.png", "Download", "SQUARE");
        holder.bind(remote, 3, false, false, 0, -1);
        assertEquals(View.VISIBLE, visibility(R.id.free_lock));
        assertEquals(View.GONE, visibility(R.id.free_layout));
        assertEquals(View.GONE, visibility(R.id.new_text_view));

        holder.bind(remote, 3, false, false, 42, 3);
        assertEquals(View.GONE, visibility(R.id.free_lock));
        assertEquals(View.VISIBLE, visibility(R.id.free_layout));
        assertEquals("42", ((TextView) view.findViewById(R.id.progressFreePercentage)).getText().toString());

        holder.bind(item("/files/frame.png", "New", "SQUARE"), 3, false, false, 0, -1);
        assertEquals(View.VISIBLE, visibility(R.id.new_text_view));
        assertEquals(View.GONE, visibility(R.id.free_lock));

        view.findViewById(R.id.menu_card_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertArrayEquals(new Object[]{"/files/frame.png", "http://127.0.0.1/frame.png", 3}, clicked);
    }

    @Test
    public void cellSizeFollowsTheShape() {
        int[] ratio = new int[3];
        String[] shapes = {"SQUARE", "VERTICAL", "LANDSCAPE"};
        for (int i = 0; i < shapes.length; i++) {
            holder.bind(item("/files/frame.png", "", shapes[i]), 1, false, false, 0, -1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.menu_card_view).getLayoutParams();
            ratio[i] = params.height * 1000 / params.width;
        }
        assertEquals(1000, ratio[0]);
        assertTrue(Math.abs(ratio[1] - 1024 * 1000 / 614) <= 10);
        assertTrue(Math.abs(ratio[2] - 550 * 1000 / 800) <= 10);
    }
}
