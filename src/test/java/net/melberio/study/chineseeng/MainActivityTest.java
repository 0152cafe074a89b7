/*
 * Tests the main screen on the seeded database and default settings: the rows with their checks,
 * the settings line, the Start and Stop labels and the default banner. Tapping, dragging and
 * flinging rows must also write back to the database. start, rows and banner are shared with the
 * other test classes, and a second start() shows whether a change was stored rather than only
 * shown.
 */
package net.melberio.study.chineseeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start() {
        // setup runs create, start and resume, so the list and banner are filled as on launch.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The names the list shows, in order, and which of them are checked. */
    static List<String> rows(MainActivity activity) {
        DragSortListView list = activity.getListView();
        List<String> rows = new ArrayList<String>();
        // The footer views follow the sets in the adapter, so they are left out of the count.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add((list.isItemChecked(i) ? "+" : "-") + list.getAdapter().getItem(i));
        }
        return rows;
    }

    static String banner(MainActivity activity) {
        // Robolectric's WebView renders nothing, so the banner is read as the last HTML passed to
        // loadDataWithBaseURL.
        return shadowOf((WebView) activity.findViewById(R.id.web_ad)).getLastLoadDataWithBaseURL().data;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsInitSetsInOrderWithChecksInfoAndBanner() {
        MainActivity activity = start();
        assertEquals(Arrays.asList("+Fruit", "-Colours", "+Greetings"), rows(activity));
        assertEquals(1, activity.getListView().getFooterViewsCount());
        // With no minutes stored, the line shows only seconds.
        assertEquals("Interval:10 s\nPasses:3 times", text(activity, R.id.text_info));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_start).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_stop).getVisibility());
        assertTrue(banner(activity).contains("file:///android_asset/fb_link.png"));
    }

    @Test
    public void infoLineShowsMinutesOnlyWhenSet() {
        MainActivity activity = start();
        // The preferences are read when the activity starts, so a second start shows them: 2 and 5
        // read as 2 min 5 s.
        activity.getSharedPreferences("HINT", Context.MODE_PRIVATE).edit().putInt("NUMBER_MIN", 2).putInt("NUMBER_SEC", 5)
                .putInt("NUMBER_COUNT", 1).commit();
        activity = start();
        assertEquals("Interval:2 min 5 s\nPasses:1 times", text(activity, R.id.text_info));
    }

    @Test
    public void tappingARowTogglesAndSavesItsCheck() {
        MainActivity activity = start();
        DragSortListView list = activity.getListView();
        // Row 1 goes from unchecked to checked and row 0 the other way; a new screen must show
        // both.
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList("-Fruit", "+Colours", "+Greetings"), rows(start()));
    }

    @Test
    public void droppingARowMovesItAndStoresTheOrder() {
        MainActivity activity = start();
        // moveItem is what a drop calls: row 0 moved to 2 goes last, and moving it back to 1 gives
        // the order that a restart must show too.
        activity.getListView().moveItem(0, 2);
        assertEquals(Arrays.asList("-Colours", "+Greetings", "+Fruit"), rows(activity));
        activity.getListView().moveItem(2, 1);
        List<String> expected = Arrays.asList("-Colours", "+Fruit", "+Greetings");
        assertEquals(expected, rows(activity));
        assertEquals(expected, rows(start()));
    }

    private static AlertDialog flingAway(MainActivity activity, int row) {
        activity.getListView().removeItem(row);
        // A second of looper time lets the removal finish and its dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return (AlertDialog) dialog;
    }

    @Test
    public void flingingARowAwayAsksThenDeletesOrBringsItBack() {
        MainActivity activity = start();
        AlertDialog dialog = flingAway(activity, 0);
        // The dialog cannot be cancelled, so a choice is needed; the negative button puts Fruit
        // back in its place.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("+Fruit", "-Colours", "+Greetings"), rows(activity));

        flingAway(activity, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("+Fruit", "+Greetings"), rows(activity));
        // Colours is gone from the list and from the database.
        assertEquals(Arrays.asList("+Fruit", "+Greetings"), rows(start()));
        // The numbering stays whole: a new set goes last, and a drop still lands where it should.
        new DBHelper(activity).insertSet("New", "a");
        activity = start();
        // New, now last at row 2, moves to the top.
        activity.getListView().moveItem(2, 0);
        assertEquals(Arrays.asList("-New", "+Fruit", "+Greetings"), rows(start()));
    }
}
