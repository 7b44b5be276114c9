/*
 * Copies bundled SQLite files from raw resources into the app's data folder and opens them. The
 * public openDatabase maps a style code (17 bank info, 19 city, 23 car info) to a file name, and
 * the private overload copies the file on first use before opening it. getDatabase returns the
 * last handle stored, so it is null until openDatabase succeeds, and closeDatabase closes that
 * handle.
 */
package com.garvimex.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {
    /**
     * Copy chunk size in bytes.
     */
    private final int BUFFER_SIZE = 1024;
    public static final String DB_NAME = "city.s3db"; // 保存的数据库文件名
    public static final String DB_NAME_bank = "bankinfo"; // 保存的支行数据库文件名
    public static final String DB_CARINFO = "carinfo"; // 车辆数据库文件名
    private String PACKAGE_NAME = ""; // 应用的包名
    private String DB_PATH; // 在手机里存放数据库的位置
    private SQLiteDatabase database;
    private Context context;
    private File file = null;


    public DBManager(Context context, String package_name) {
        Log.e("cc", "DBManager");
        this.context = context;
        PACKAGE_NAME = context.getPackageName();
        // The app's data folder (parent of its files folder); the package_name argument is ignored.
        DB_PATH = context.getFilesDir().getParent();

    }

    /**
     * Any style other than 17, 19 or 23 leaves the current database field unchanged.
     */
    public void openDatabase(int style) {
        Log.e("cc", "openDatabase()");
        switch (style) {
            case 17:
                // The private overload returns null on failure, and that null overwrites the
                // field.
                this.database = this.openDatabase(DB_PATH + "/" + DB_NAME_bank, style);
                break;
            case 19:
                this.database = this.openDatabase(DB_PATH + "/" + DB_NAME, style);
                break;
            case 23:
                this.database = this.openDatabase(DB_PATH + "/" + DB_CARINFO, style);
                break;
            default:
                break;
        }


    }

    public SQLiteDatabase getDatabase() {
        Log.e("cc", "getDatabase()");
        return this.database;
    }

    private SQLiteDatabase openDatabase(String dbfile, int style) {
        try {

            //判断数据库文件是否存在
            file = new File(dbfile);
            // City data (style 19) and car data (style 23) have a bundled raw resource to copy; for
            // other styles an empty file is created and SQLite then opens it as a new database.
            if (!file.exists()) {

                Log.e("cc", "file");

                InputStream is = null;
                switch (style) {
                    case 19:
                        is = this.context.getResources().openRawResource(
                                R.raw.city); // 欲导入的数据库,city为数据库
                        break;
                    case 23:
                        is = this.context.getResources().openRawResource(R.raw.carinfo);
                        break;

                }
                // 两个流用完即关; 复制失败时删掉不完整的文件, 下次重新复制
                try (InputStream in = is; FileOutputStream fos = new FileOutputStream(dbfile)) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int count = 0;
                    if (in != null) {
                        // read returns -1 at end of stream, which ends the loop; each chunk is
                        // flushed right after it is written.
                        while ((count = in.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);

                            Log.e("cc", "while");
                            fos.flush();
                        }
                    }
                } catch (IOException e) {
                    file.delete();
                    throw e;
                }
            }

            // Opens the copied file, or the empty one created above, and stores the handle as well
            // as returning it.
            database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
            return database;
        } catch (FileNotFoundException e) {
            Log.e("cc", "File not found");
            Common.printLog(e.toString());
        } catch (IOException e) {
            Log.e("cc", "IO exception");
            Common.printLog(e.toString());
        } catch (Exception e) {
            Common.printLog(e.toString());
            Log.e("cc", "exception " + e.toString());
        }
        // Every caught failure ends here, so the public openDatabase stores null and getDatabase
        // then returns null.
        return null;
    }


    public void closeDatabase() {
        Log.e("cc", "closeDatabase()");

        if (this.database != null) {
            // The field is not cleared, so getDatabase still returns the closed handle afterwards.
            this.database.close();
        }
    }
}
