package com.obsavan.smartbible;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obsavan.smartbible.providers.BibleDatabaseHelper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shared test fixture: puts the Bible data into the app's databases the way SetUp's
 * CopyDatabaseTask does (raw ajax11 as SmartBibleNiv.db; each version's six raw parts joined into
 * CODE.db, copied into table CODE of the main database, then marked active).
 * BibleData.install() does the same by driving SetUp itself.
 */
public final class TestBible {

    private TestBible() {
    }

    public static void install(Context context) throws Exception {
        BibleDatabaseHelper helper = new BibleDatabaseHelper(context);
        helper.deleteMainDatabase();
        context.getDatabasePath("x").getParentFile().mkdirs();
        copy(context, helper.getMainDatabasePath(), R.raw.ajax11);
        addVersion(context, helper, "KJV", R.raw.axc431n, R.raw.cdnb65r, R.raw.fas5r4, R.raw.gh7uyt2, R.raw.i6hyut7, R.raw.j5yt658);
        addVersion(context, helper, "NIV", R.raw.dfn45y, R.raw.ebcytg3, R.raw.kiklop3, R.raw.loki7x, R.raw.oxc5rtc, R.raw.xcy43g);
        addVersion(context, helper, "RSV", R.raw.zb654er, R.raw.yr2wsa, R.raw.washa5, R.raw.po9y6t, R.raw.ikilom8, R.raw.hy765r);
    }

    private static void addVersion(Context context, BibleDatabaseHelper helper, String code, int... parts) throws Exception {
        String file = helper.getDatabaseFilePath(code);
        copy(context, file, parts);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("ATTACH DATABASE '" + file + "' AS tempDb");
        db.execSQL("DROP TABLE IF EXISTS main." + code);
        db.execSQL("CREATE TABLE main." + code + " AS SELECT * FROM tempDb.Verses");
        db.execSQL("DETACH tempDb");
        helper.activateVersion(code);
        helper.deleteDatabase(code);
    }

    private static void copy(Context context, String path, int... parts) throws Exception {
        try (OutputStream os = new FileOutputStream(path)) {
            byte[] buffer = new byte[4096];
            for (int res : parts) {
                try (InputStream is = context.getResources().openRawResource(res)) {
                    int n;
                    while ((n = is.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
