package net.melberio.study.chineseeng;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    /** Each set as NAME:SQE, in SQE order. */
    private List<String> order() {
        List<String> rows = new ArrayList<String>();
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT NAME, SQE FROM SETS ORDER BY SQE", null);
        while (cursor.moveToNext()) rows.add(cursor.getString(0) + ":" + cursor.getInt(1));
        cursor.close();
        return rows;
    }

    private String id(String name) {
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT ID FROM SETS WHERE NAME=?", new String[]{name});
        cursor.moveToFirst();
        String id = cursor.getString(0);
        cursor.close();
        return id;
    }

    @Test
    public void sqeStaysNumberedFromOneThroughInsertMovesAndDelete() {
        db.insertSet("Days", "星期一 Monday<#sp>星期二 Tuesday");
        assertEquals(List.of("Fruit:1", "Colours:2", "Greetings:3", "Days:4"), order());
        db.updateSort(id("Days"), 3, 0);
        assertEquals(List.of("Days:1", "Fruit:2", "Colours:3", "Greetings:4"), order());
        db.updateSort(id("Fruit"), 1, 3);
        assertEquals(List.of("Days:1", "Colours:2", "Greetings:3", "Fruit:4"), order());
        db.deleteSet(id("Colours"), 1);
        assertEquals(List.of("Days:1", "Greetings:2", "Fruit:3"), order());
    }

    @Test
    public void playSetSplitsTheCheckedSetsInSqeOrder() {
        db.insertSet("Days", "星期一 Monday<#sp>星期二 Tuesday");
        db.setChecked(id("Days"), 1);
        db.updateSort(id("Fruit"), 0, 3);
        assertEquals(List.of("你好 hello", "謝謝 thank you", "再見 goodbye", "星期一 Monday", "星期二 Tuesday",
                "蘋果 apple", "香蕉 banana", "葡萄 grape", "西瓜 watermelon"), db.getPlaySet());
    }
}
