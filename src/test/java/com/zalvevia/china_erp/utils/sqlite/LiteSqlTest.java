/*
 * Drives LiteSql's insert, update and saveOrUpdate against the photo table of the app database in
 * Robolectric. After each step it renders the whole table to one string to check it. The checks
 * cover the false results for a broken where clause, a missing required column and an unknown
 * column, each of which leaves the rows unchanged.
 */
package com.zalvevia.china_erp.utils.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvevia.china_erp.utils.combest_util.Base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LiteSqlTest {

    /**
     * Builds a map from alternating key and value arguments: row("photo", "p2", "time", 200) gives
     * {photo=p2, time=200}. An odd count throws ArrayIndexOutOfBoundsException, and a repeated key
     * keeps its last value.
     */
    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Renders all photo rows sorted by account, each as account=photo@time;, so one string
     * compares the whole table; the database it opens is closed before returning.
     */
    private static String photos(Context context) {
        SQLiteDatabase db = LiteSql.getDatabase(context);
        Cursor cursor = LiteSql.query(context, "select account, photo, time from photo order by account", db);
        StringBuilder sb = new StringBuilder();
        while (cursor.moveToNext()) {
            sb.append(cursor.getString(0)).append('=').append(cursor.getString(1)).append('@').append(cursor.getLong(2)).append(';');
        }
        db.close();
        return sb.toString();
    }

    @Test
    public void insertUpdateAndSaveOrUpdate() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(LiteSql.insert(context, row("account", "zhangsan", "photo", "p1", "time", 100L), "photo"));
        // Reads the time back through Base, so the row LiteSql wrote is visible to other code that
        // uses the same database.
        assertEquals(100L, Base.getPhotoTime(context, "zhangsan"));

        LiteSql.update(context, "photo", "account='zhangsan'", row("photo", "p2", "time", 200));
        assertEquals("zhangsan=p2@200;", photos(context));

        // a match updates it, no match inserts the row
        assertTrue(LiteSql.saveOrUpdate(context, "photo", "account='zhangsan'", row("photo", "p3")));
        assertTrue(LiteSql.saveOrUpdate(context, "photo", "account='lisi'", row("account", "lisi", "photo", "q1", "time", 300)));
        // zhangsan keeps time 200 because the update map held only photo; lisi comes first because
        // rows are sorted by account.
        assertEquals("lisi=q1@300;zhangsan=p3@200;", photos(context));

        // a where clause that is no SQL changes nothing
        assertFalse(LiteSql.saveOrUpdate(context, "photo", "account=", row("account", "wangwu", "time", 1)));
        assertEquals("lisi=q1@300;zhangsan=p3@200;", photos(context));

        // a failed insert (time is not null) or update (no such column) reports false
        assertFalse(LiteSql.insert(context, row("account", "wangwu"), "photo"));
        assertFalse(LiteSql.saveOrUpdate(context, "photo", "account='wangwu'", row("account", "wangwu")));
        assertFalse(LiteSql.saveOrUpdate(context, "photo", "account='lisi'", row("mail", "x")));
        assertEquals("lisi=q1@300;zhangsan=p3@200;", photos(context));
    }
}
