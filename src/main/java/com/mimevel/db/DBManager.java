/*
 * Copies the area code database stored as a raw resource into the app's databases folder, then
 * reads it to list or search AreaCode rows, with each list sorted by the first letter of its
 * pinyin. copyDBFile must run before getAllCities or searchCity; otherwise openOrCreateDatabase
 * makes an empty file and the query on the area table fails. Each query method opens the database,
 * reads every matching row through a cursor, closes both and then sorts the result.
 */
package com.mimevel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.mimevel.R;
import com.mimevel.entity.AreaCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 数据库相关操作，拷贝本地的数据库文件到data/data/%package%/databases文件夹下及数据库操作等。
 */
public class DBManager {

    private static final String TABLE_NAME = "area";
    private static final String DB_NAME = "area_code.db"; //保存的数据库文件名
    private static final int BUFFER_SIZE = 1024;
    private static final String ASSETS_NAME = "area_code.db";

    private Context mContext;
    private String DB_PATH;

    private static final String COUNTRY = "country";
    private final String PINYIN = "pinyin";
    private static final String CODE = "code";

    public DBManager(Context context) {
        this.mContext = context;
        // When getDataDirectory returns /data and the package is com.mimevel, the path becomes
        // /data/data/com.mimevel/databases/. It ends in a separator so DB_NAME can be appended
        // directly.
        DB_PATH = File.separator + "data"
                + Environment.getDataDirectory().getAbsolutePath() + File.separator
                + context.getPackageName() + File.separator
                + "databases" + File.separator;
    }

    /**
     * 拷贝raw里的数据库到指定的文件夹
     */
    public void copyDBFile() {
        File dir = new File(DB_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is written over on every call, replacing any earlier copy.
        File dbFile = new File(DB_PATH + DB_NAME);
        try {
            InputStream inputStream = mContext.getResources().openRawResource(R.raw.area_code);
            FileOutputStream fos = new FileOutputStream(dbFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count = 0;
            // read returns -1 at the end of the stream, which ends the loop, and each pass writes
            // only the count of bytes actually read.
            while ((count = inputStream.read(buffer, 0, buffer.length)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            fos.close();
            inputStream.close();

        } catch (IOException e) {
            // An IOException is printed and swallowed, so the caller gets no sign that the copy
            // failed.
            e.printStackTrace();
        }
    }

    /**
     * 获取所有的城市信息
     */
    public List<AreaCode> getAllCities() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH + DB_NAME, null);
        // 查询获得游标
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
        // 判断游标是否为空
        List<AreaCode> allCities = new ArrayList<AreaCode>();
        if (cursor.moveToFirst()) {
            // moveToFirst has already placed the cursor on the first row, so the loop runs
            // getCount times and advances after each row.
            for (int i = 0; i < cursor.getCount(); i++) {
                String country = cursor.getString(cursor.getColumnIndex(COUNTRY));
                String pinyin = cursor.getString(cursor.getColumnIndex(PINYIN));
                int code = cursor.getInt(cursor.getColumnIndex(CODE));
                AreaCode city = new AreaCode(country, pinyin, code);
                allCities.add(city);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        // 拼音首字母a-z顺序排序
        Collections.sort(allCities, new CityComparator());
        return allCities;
    }

    /**
     * 搜索城市
     */
    public List<AreaCode> searchCity(String key) {
        String sql = "select * from " + TABLE_NAME + " where "
                + COUNTRY + " like ? or "
                + PINYIN + " like ?";
        // The key is wrapped in % for a substring match against either column. It is bound as an
        // argument, but a % or _ inside the key still acts as a LIKE wildcard, and a null key
        // becomes the text null.
        String pattern = "%" + key + "%";
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH + DB_NAME, null);
        // 查询获得游标
        Cursor cursor = db.rawQuery(sql, new String[]{pattern, pattern});
        // 判断游标是否为空
        List<AreaCode> allCities = new ArrayList<AreaCode>();
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                String country = cursor.getString(cursor.getColumnIndex(COUNTRY));
                String pinyin = cursor.getString(cursor.getColumnIndex(PINYIN));
                int code = cursor.getInt(cursor.getColumnIndex(CODE));
                AreaCode city = new AreaCode(country, pinyin, code);
                allCities.add(city);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        // 拼音首字母a-z顺序排序
        Collections.sort(allCities, new CityComparator());
        return allCities;
    }

    /**
     * Compares only the first character of each pinyin, so rows with the same first letter keep
     * their query order because Collections.sort is stable. An empty pinyin throws
     * StringIndexOutOfBoundsException and a null one throws NullPointerException.
     */
    private class CityComparator implements Comparator<AreaCode> {

        @Override
        public int compare(AreaCode o1, AreaCode o2) {
            String i1 = o1.getPinyin().substring(0, 1);
            String i2 = o2.getPinyin().substring(0, 1);
            return i1.compareTo(i2);
        }

    }

}
