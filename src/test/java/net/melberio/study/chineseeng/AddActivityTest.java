/*
 * Drives AddActivity as the main screen starts it, through the add button or a long press, and
 * checks saving, importing, exporting and leaving with unsaved changes. Helpers read what the user
 * would see: snackbars through a hierarchy listener on the coordinator layout, and toasts and
 * dialogs through Robolectric shadows. Each test starts its own MainActivity on the three seeded
 * sets, so Fruit's fixed ID finds its database row.
 */
package net.melberio.study.chineseeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddActivityTest {
    /**
     * Fruit's ID in the seeded database, used to read its row back after a save.
     */
    private static final String FRUIT_ID = "6f1c2a3e-1b7d-4c55-9a0e-3f2d8e4b7a01";

    /** Starts AddActivity the way the main screen does: the add button, or a long press on a row. */
    private static AddActivity open(MainActivity main, int row) {
        // A negative row means a new set through the add button; otherwise the long-press listener
        // is called directly, with the row as both position and id, to open that set for editing.
        if (row < 0) {
            main.findViewById(R.id.fab).performClick();
        } else {
            DragSortListView list = main.getListView();
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        }
        // The intent the main screen started is passed on, so AddActivity gets whatever the main
        // screen put in it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AddActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String field(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Records the text of every Snackbar that shows in the activity's coordinatorLayout. The
     * support library's SnackbarManager is a static singleton that outlives each test's looper, so
     * it is dropped first, as a new process would start without it.
     */
    private static StringBuilder snackbars(Activity activity) throws Exception {
        Field manager = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
        final StringBuilder texts = new StringBuilder();
        ((ViewGroup) activity.findViewById(R.id.coordinatorLayout)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    public void onChildViewAdded(View parent, View child) {
                        // Each Snackbar adds its view to the layout, so its text is read when the
                        // child is added; with two messages the builder reads first|second|.
                        texts.append(((TextView) child.findViewById(android.support.design.R.id.snackbar_text)).getText()).append('|');
                    }

                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        return texts;
    }

    private static void save(Activity activity) {
        activity.findViewById(R.id.btn_ok).performClick();
        // Idling runs what the click posted, such as the snackbar or the finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addingASetSavesItAndTheMainScreenScrollsToIt() throws Exception {
        MainActivity main = MainActivityTest.start();
        AddActivity add = open(main, -1);
        type(add, R.id.edit_text, "狗 dog\n貓 cat");
        save(add);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The main screen started AddActivity for a result; delivering RESULT_OK makes it reload
        // the list.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        // A set saved with no title is listed as Untitled, unchecked, after the three seeded sets.
        assertEquals(Arrays.asList("+Fruit", "-Colours", "+Greetings", "-Untitled"), MainActivityTest.rows(main));
        // Index 3 is the new row, which the main screen selects after the add.
        assertEquals(3, main.getListView().getSelectedItemPosition());

        add = open(main, -1);
        type(add, R.id.edit_title, "Empty");
        StringBuilder shown = snackbars(add);
        save(add);
        // An empty word list still saves: the warning shows first, then the confirmation.
        assertEquals("The word list is empty|Set added|", shown.toString());
    }

    @Test
    public void editingASetLoadsUpdatesAndStaysOpen() throws Exception {
        MainActivity main = MainActivityTest.start();
        AddActivity edit = open(main, 0);
        assertEquals("Fruit", field(edit, R.id.edit_title));
        assertEquals("蘋果 apple\n香蕉 banana\n葡萄 grape\n西瓜 watermelon", field(edit, R.id.edit_text));
        assertEquals("Export", field(edit, R.id.btn_import));

        type(edit, R.id.edit_text, "桃 peach");
        StringBuilder shown = snackbars(edit);
        save(edit);
        // Unlike adding, saving an edit sets RESULT_OK and keeps the screen open.
        assertFalse(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Set saved|", shown.toString());
        // querySet returns the ID, name and words of a set; an unknown ID gives an empty list.
        assertEquals(Arrays.asList(FRUIT_ID, "Fruit", "桃 peach"), new DBHelper(edit).querySet(FRUIT_ID));
        assertTrue(new DBHelper(edit).querySet("no such id").isEmpty());
    }

    private static AddActivity importFile(Intent result) {
        AddActivity add = open(MainActivityTest.start(), -1);
        add.findViewById(R.id.btn_import).performClick();
        // Import opens the system chooser for a result, and the test answers as the picker would,
        // with RESULT_OK and the given intent.
        Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, result);
        return add;
    }

    @Test
    public void importingAFileFillsTitleAndWordsOrWarns() throws Exception {
        // The system picker hands back a content address, not a file path.
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        // The shadow ContentResolver serves this stream for the content address, so no file is
        // needed.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream("Animals\n狗 dog\n貓 cat\n".getBytes(StandardCharsets.UTF_8)));
        AddActivity add = importFile(new Intent().setData(picked));
        // The first line becomes the title and the rest the words, without the trailing newline.
        assertEquals("Animals", field(add, R.id.edit_title));
        assertEquals("狗 dog\n貓 cat", field(add, R.id.edit_text));

        File file = File.createTempFile("words", ".txt");
        Files.write(file.toPath(), "Only a title".getBytes(StandardCharsets.UTF_8));
        add = importFile(new Intent().setData(Uri.fromFile(file)));
        assertEquals("Only a title", field(add, R.id.edit_title));
        // A one-line file fills only the title and clears the word list.
        assertEquals("", field(add, R.id.edit_text));

        // A file that does not exist, and an intent with no data, each end in a toast and leave
        // the fields alone.
        importFile(new Intent().setData(Uri.fromFile(new File(file.getParent(), "missing.txt"))));
        assertEquals("This file cannot be read", ShadowToast.getTextOfLatestToast());
        importFile(new Intent());
        assertEquals("The chosen file has no path", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportingWritesANewFileEachTimeAndShowsItsPath() throws Exception {
        AddActivity edit = open(MainActivityTest.start(), 0);
        String path = Environment.getExternalStorageDirectory().getPath() + "/hint/";
        // Two presses: the first writes Fruit.txt, and the second, finding that name taken, writes
        // Fruit_new.txt.
        edit.findViewById(R.id.btn_import).performClick();
        edit.findViewById(R.id.btn_import).performClick();
        String written = new String(Files.readAllBytes(new File(path + "Fruit_new.txt").toPath()), StandardCharsets.UTF_8);
        // The title on the first line and one word per line after it, the layout that import reads
        // back.
        assertEquals("Fruit\n蘋果 apple\n香蕉 banana\n葡萄 grape\n西瓜 watermelon", written);
        assertTrue(new File(path + "Fruit.txt").exists());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(path + "Fruit_new.txt", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** The toolbar's navigation arrow. */
    static View arrow(Activity activity) {
        // Toolbar gives its navigation button no ID, so it is found as the first ImageButton
        // child.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no arrow");
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the dismissal and any finish run before the activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() {
        AddActivity edit = open(MainActivityTest.start(), 0);
        arrow(edit).performClick();
        assertTrue("unchanged: the arrow leaves at once", edit.isFinishing());

        edit = open(MainActivityTest.start(), 0);
        type(edit, R.id.edit_title, "Fruits");
        // Changing the title marks the set as changed, so back and the arrow both ask; the
        // negative answer stays, the positive one leaves.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());
        arrow(edit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
    }
}
