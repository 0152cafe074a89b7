/*
 * Stores word sets in the SETS table of "libro.db". Each row's WORD column keeps many entries
 * joined by "<#sp>". SQE holds the display order, which insertSet, deleteSet and updateSort
 * maintain. Each method that touches the database opens a writable connection and closes it before
 * returning. Most of them turn exceptions into false or an empty list instead of throwing. When
 * the database is first created, the table is built and seeded from the init.sql asset, one
 * statement per line.
 */
package net.melberio.study.chineseeng;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "libro.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Kept so onCreate can read init.sql from the app's assets.
     */
    private Context m_context;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        m_context = context;
    }

    /**
     * ID holds a random UUID string set by insertSet, SQE the sort position, and ISCHECKED a 0/1
     * flag that getPlaySet filters on.
     */
    private static final String SETS_CREATE_DDL =
            "CREATE TABLE SETS (" +
                    "ID TEXT," +  //guid
                    "USER_NAME TEXT," + //使用者姓名
                    "NAME TEXT," + //題庫名稱
                    "KEYWORD TEXT," + //關鍵字
                    "DESCRIPTION TEXT," + //說明
                    "CREATEDATATIME TEXT," + //新增時間
                    "PUBLISHDATATIME TEXT," + //發布時間
                    "SQE INTEGER," + //排序
                    "WORD TEXT," + //字詞，以<#sp>分隔
                    "ISCHECKED INTEGER," + //是否選取
                    "IMG TEXT" + //圖片
                    ");";

    //刪除資料表
    private static final String SETS_DELETE_DDL =
            "DROP TABLE IF EXISTS SETS;";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet, so the seed
        // data is loaded once.
        db.execSQL(SETS_CREATE_DDL);

        String sqltext = null;
        try {
            InputStream is = m_context.getAssets().open("init.sql");
            // available() is taken as the whole asset size, and a single read fills the buffer.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            sqltext = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Splitting on line breaks (with or without "\r") means each line of init.sql must hold
        // exactly one complete statement, since each piece is run by its own execSQL call.
        String[] lines = sqltext.split("\\r?\\n");

        for (String sql : lines) {
            db.execSQL(sql);
        }

    }

    /**
     * DATABASE_VERSION is 1 and this method changes nothing, so raising the version would keep the
     * existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 插入
     *
     * @param name 題庫名
     * @param word 單字
     * @return 是否成功
     */
    public boolean insertSet(String name, String word) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            ContentValues args = new ContentValues();
            args.put("NAME", name);
            args.put("WORD", word);
            // New sets start unchecked, so they stay out of getPlaySet until setChecked marks
            // them.
            args.put("ISCHECKED", 0);

            String id = UUID.randomUUID().toString();  //產生guid
            args.put("ID", id);
            Calendar c = Calendar.getInstance();
            // The creation time is stored as local-time text, e.g. "2020-01-31 14:05:09".
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c.getTime());
            args.put("CREATEDATATIME", formattedDate);

            // The new row is appended at the end with MAX(SQE)+1: if the largest SQE is 4, the new
            // set gets 5. The aggregate query yields a single row, so the loop body runs once.
            int sqe = 0;
            String sql = "SELECT MAX(SQE)  AS SQE FROM SETS";
            Cursor cursor = db.rawQuery(sql, null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        sqe = cursor.getInt(cursor.getColumnIndex("SQE"));
                        sqe++;
                    }
                    while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
            args.put("SQE", sqe);

            db.insert("SETS", null, args);

        } catch (Exception e) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * 查詢單一單字題庫
     *
     * @param id 題庫的guid
     * @return 查詢到的數據
     */
    public ArrayList<String> querySet(String id) {
        SQLiteDatabase db = null;
        ArrayList<String> ar = new ArrayList<String>();
        try {
            db = getWritableDatabase();
            // The result is a flat list of ID, NAME and WORD for each matching row; AddActivity
            // reads indexes 1 and 2. It is empty when nothing matches or an exception occurred.
            String sql = "SELECT * FROM SETS WHERE ID=?";
            Cursor cursor = db.rawQuery(sql, new String[]{id});
            try {
                if (cursor.moveToFirst()) {
                    do {
                        ar.add(cursor.getString(cursor.getColumnIndex("ID")));
                        ar.add(cursor.getString(cursor.getColumnIndex("NAME")));
                        ar.add(cursor.getString(cursor.getColumnIndex("WORD")));
                    }
                    while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

        } catch (Exception e) {

        } finally {
            db.close();
        }

        return ar;
    }

    /**
     * 更新指定字庫
     *
     * @param id   指定字庫guid
     * @param name 字庫名
     * @param word 單字
     */
    public boolean updateSet(String id, String name, String word) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues args = new ContentValues();
            args.put("NAME", name);
            args.put("WORD", word);
            // Only NAME and WORD change; SQE, ISCHECKED and CREATEDATATIME keep their values.
            db.update("SETS", args, "ID=?", new String[]{id});

        } catch (Exception e) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * 刪除指定字庫
     *
     * @param id  指定字庫guid
     * @param sqe 排序
     */
    public boolean deleteSet(String id, int sqe) {
        // The row is deleted and higher SQE values are shifted down by one. Example: sqe 2 gives
        // del_sq 3, so rows with SQE above 3 each drop by one.
        int del_sq = sqe + 1;
        SQLiteDatabase db = getWritableDatabase();
        // Without setTransactionSuccessful, endTransaction rolls back, so a failure undoes both
        // the delete and the renumbering.
        db.beginTransaction();
        try {
            db.delete("SETS", "ID=?", new String[]{id});  //刪除字庫
            String sql = "Update SETS set SQE=SQE-1 where SQE>" + Integer.toString(del_sq); //編號向下進位
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /**
     * 更改字庫順序
     *
     * @param id 字庫id
     * @param from_sqe 排序
     * @param to_sqe 目標排序
     */
    public boolean updateSort(String id, int from_sqe, int to_sqe) {
        if (from_sqe == to_sqe)
            return true;
        // Stored SQE values are the arguments plus one. Moving up from 4 to 1 gives fs 5 and te 2,
        // so rows with SQE from 2 to 4 move up by one and the moved row takes 2. Moving down from
        // 1 to 4 gives fs 2 and te 5, so rows with SQE from 3 to 5 drop by one and the moved row
        // takes 5.
        int fs = from_sqe + 1;
        int te = to_sqe + 1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (fs > te) {
                String sql = "Update SETS set SQE=SQE+1 where SQE<" + Integer.toString(fs) + " and " + "SQE>=" + Integer.toString(te);
                db.execSQL(sql);
            } else {
                String sql = "Update SETS set SQE=SQE-1 where SQE>" + Integer.toString(fs) + " and " + "SQE<=" + Integer.toString(te);
                db.execSQL(sql);
            }

            ContentValues args = new ContentValues();
            args.put("SQE", te);
            db.update("SETS", args, "ID=?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /**
     * 收錄為遊戲題庫
     *
     * @param id 指定字庫guid
     * @param c  是否選取
     */
    public boolean setChecked(String id, int c) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues args = new ContentValues();
            // c is stored as is; getPlaySet selects only rows whose value is 1.
            args.put("ISCHECKED", c);
            db.update("SETS", args, "ID=?", new String[]{id});

        } catch (Exception e) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * 取得遊戲題庫
     */
    public ArrayList<String> getPlaySet() {
        SQLiteDatabase db = null;
        ArrayList<String> ar = new ArrayList<String>();
        try {
            db = getWritableDatabase();
            // The WORD entries of all checked sets are flattened into one list in SQE order.
            // Example: sets "a<#sp>b" then "c" give [a, b, c].
            String sql = "SELECT * FROM SETS WHERE ISCHECKED=1 ORDER BY SQE";
            Cursor cursor = db.rawQuery(sql, null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        //取得允許的字串
                        String str = cursor.getString(cursor.getColumnIndex("WORD"));
                        String[] s = str.split("<#sp>");
                        for (int i = 0; i < s.length; i++) {
                            ar.add(s[i]);
                        }
                    }
                    while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

        } catch (Exception e) {

        } finally {
            db.close();
        }

        return ar;
    }

}
