/*
 * Checks getPlaySet on the seeded database: a new set is added and checked, updateSort puts Fruit
 * last, and the words of the checked sets come back one entry each in that sort order.
 */
package net.melberio.study.chineseeng;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    private String id(String name) {
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT ID FROM SETS WHERE NAME=?", new String[]{name});
        cursor.moveToFirst();
        String id = cursor.getString(0);
        cursor.close();
        return id;
    }

    @Test
    public void playSetSplitsTheCheckedSetsInSqeOrder() {
        // A set's words are stored as one string joined by <#sp>, which getPlaySet splits.
        db.insertSet("Days", "星期一 Monday<#sp>星期二 Tuesday");
        db.setChecked(id("Days"), 1);
        db.updateSort(id("Fruit"), 0, 3);
        assertEquals(List.of("你好 hello", "謝謝 thank you", "再見 goodbye", "星期一 Monday", "星期二 Tuesday",
                "蘋果 apple", "香蕉 banana", "葡萄 grape", "西瓜 watermelon"), db.getPlaySet());
    }
}
