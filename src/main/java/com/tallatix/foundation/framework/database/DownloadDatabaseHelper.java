/*
 * Stores download records and a few single-row settings in one SQLite database, reached through
 * the shared instance from getInstance. Download rows live in download_file, keyed by id and type;
 * add, remove and update all match on that pair, and add deletes before inserting, so adding again
 * replaces the row. Each settings table (res_preview_dir, res_real_dir, preview, config) holds one
 * row: the directory and preview setters delete and reinsert, while the config setters update the
 * row with id 0 or insert it. Creation and every version upgrade drop and rebuild all five tables,
 * so stored data does not survive an upgrade.
 */
package com.tallatix.foundation.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallatix.foundation.framework.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadDatabaseHelper extends SQLiteOpenHelper implements DataStore {

  /**
   * getInstance builds this once with the application context, so the context passed to later
   * calls is ignored.
   */
  private static DownloadDatabaseHelper instance = null;

  public static DataStore getInstance(final Context context) {
    if (instance == null) {
      // Version 5 is passed to SQLiteOpenHelper; raising it makes the next open call onUpgrade,
      // which empties every table.
      instance = new DownloadDatabaseHelper(context.getApplicationContext(), "download", null, 5);
    }
    return instance;
  }

  private DownloadDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Dropping first does not fail on a new file because each drop uses if exists.
    dropTables(db);
    createTables(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // There is no migration: whatever oldVersion is, all downloads and settings are discarded and
    // the tables are rebuilt empty.
    dropTables(db);
    createTables(db);
  }

  @Override
  public void addDownload(DownloadInfo info) {
    // (id, type) is the primary key, so deleting any row with that pair first lets the insert go
    // through instead of failing on the duplicate key and leaving the old row.
    removeDownload(info);

    SQLiteDatabase db = getWritableDatabase();
    db.insert("download_file", null, info.toContentValues());
  }

  @Override
  public void removeDownload(DownloadInfo info) {

    // A null info deletes nothing.
    if (info != null) {
      SQLiteDatabase db = getWritableDatabase();
      db.delete("download_file", "id=? AND type=?", new String[]{String.valueOf(info.id), String.valueOf(info.type)});
    }
  }

  @Override
  public void updateDownload(DownloadInfo info) {

    SQLiteDatabase db = getWritableDatabase();
    // Writes only the columns from toProgressValues to the row matching id and type; if no such
    // row exists, nothing changes and no row is created.
    db.update("download_file", info.toProgressValues(), "id=? AND type=?", new String[]{String.valueOf(info.id), String.valueOf(info.type)});
  }

  @Override
  public List<DownloadInfo> getAllDownloads() {

    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = null;
    // If the query throws, the exception is swallowed and null is returned; if a later row fails,
    // the rows read so far are returned.
    List<DownloadInfo> downloads = null;
    try {
      cursor = db.query("download_file", null, null, null, null, null, null);
      DownloadInfo info;
      // move(0) leaves the cursor before the first row, so the loop's first moveToNext lands on
      // row one.
      cursor.move(0);
      downloads = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        info = DownloadInfo.fromCursor(cursor);
        // Rows that fromCursor turns into null are skipped rather than added.
        if (info != null) {
          downloads.add(info);
        }
      }
    } catch (Exception e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return downloads;
  }

  @Override
  public List<DownloadInfo> getCompletedDownloads() {

    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = null;
    List<DownloadInfo> downloads = null;
    try {
      // Keeps only rows whose state column equals 3; the rest works like getAllDownloads,
      // including the null result on failure.
      cursor = db.query("download_file", null, "state=3", null, null, null, null);
      DownloadInfo info;
      cursor.move(0);
      downloads = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        info = DownloadInfo.fromCursor(cursor);
        if (info != null) {
          downloads.add(info);
        }
      }
    } catch (Exception e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return downloads;
  }

  @Override
  public DownloadInfo findByFileUrl(String fileUrl) {

    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = null;
    DownloadInfo info = null;
    try {
      cursor = db.query("download_file", null, "file_url=?", new String[]{fileUrl}, null, null, null);
      cursor.move(0);
      // Reads only the first match; with no order by, the query does not fix which row comes first
      // when several share a URL.
      if (cursor.moveToNext()) {
        info = DownloadInfo.fromCursor(cursor);
      }
    } catch (Exception e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    // Null when nothing matches or the query throws.
    return info;
  }

  @Override
  public String getResDir(boolean isPreviewDir) {
    Cursor dirCursor = null;
    try {
      SQLiteDatabase db = getWritableDatabase();
      // The flag picks one of two separate tables, so the preview and real directories are stored
      // apart from each other.
      if (isPreviewDir) {
        dirCursor = db.query("res_preview_dir", null, null, null, null, null, null);
      } else {
        dirCursor = db.query("res_real_dir", null, null, null, null, null, null);
      }
      if (dirCursor.moveToNext()) {
        // Reads res_dir from the first row, which setResDir keeps as the only row; null comes back
        // when the table is empty or the read throws.
        return dirCursor.getString(dirCursor.getColumnIndex("res_dir"));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (dirCursor != null) {
        dirCursor.close();
      }
    }
    return null;
  }

  @Override
  public void setResDir(boolean isPreviewDir, String dir) {
    SQLiteDatabase db = getWritableDatabase();
    if (isPreviewDir) {
      // Clearing the table before the insert leaves exactly one row, id 0, so getResDir's
      // first-row read sees the latest value.
      db.delete("res_preview_dir", null, null);
      ContentValues dirValue = new ContentValues();
      dirValue.put("id", 0);
      dirValue.put("res_dir", dir);
      db.insert("res_preview_dir", null, dirValue);
    } else {
      db.delete("res_real_dir", null, null);
      ContentValues dirValue = new ContentValues();
      dirValue.put("id", 0);
      dirValue.put("res_dir", dir);
      db.insert("res_real_dir", null, dirValue);
    }
  }

  @Override
  public void setPreviewSet(boolean isSet) {
    SQLiteDatabase db = getWritableDatabase();
    // Same delete-then-insert as setResDir, keeping a single preview row.
    db.delete("preview", null, null);
    ContentValues values = new ContentValues();
    values.put("id", 0);
    values.put("has_set", isSet ? 1 : 0);
    db.insert("preview", null, values);
  }

  @Override
  public boolean isPreviewSet() {
    Cursor previewCursor = null;
    try {
      SQLiteDatabase db = getWritableDatabase();
      previewCursor = db.query("preview", null, null, null, null, null, null);
      if (previewCursor.moveToNext()) {
        String s = previewCursor.getString(previewCursor.getColumnIndex("has_set"));
        // has_set is written as 1 or 0 and read as a string, so only "1" yields true; an empty
        // table yields false.
        return "1".equals(s);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (previewCursor != null) {
        previewCursor.close();
      }
    }
    return false;
  }

  @Override
  public void setLockerSwitch(boolean isSwitch) {
    SQLiteDatabase writableDatabase = getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("id", 0);
    values.put("locker_switch", isSwitch ? 1 : 0);

    Cursor configCursor = null;
    try {
      SQLiteDatabase db = getWritableDatabase();
      // Updates the shared config row with id 0 if it exists, otherwise inserts it. values holds
      // only locker_switch, so an update keeps the stored locker_path, while a new insert leaves
      // locker_path null.
      configCursor = db.query("config", null, "id=?", new String[]{"0"}, null, null, null);
      if (configCursor.moveToNext()) {
        db.update("config", values, "id=?", new String[]{"0"});
      } else {
        db.insert("config", null, values);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (configCursor != null) {
        configCursor.close();
      }
    }
  }

  @Override
  public boolean isLockerEnabled() {
    Cursor configCursor = null;
    try {
      SQLiteDatabase db = getWritableDatabase();
      configCursor = db.query("config", null, null, null, null, null, null);
      // Reads the first config row, which is the id 0 row the setters write; false when no row
      // exists or the read throws.
      if (configCursor.moveToNext()) {
        String s = configCursor.getString(configCursor.getColumnIndex("locker_switch"));
        return "1".equals(s);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (configCursor != null) {
        configCursor.close();
      }
    }
    return false;
  }

  @Override
  public void setLockerPath(String path) {
    getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("id", 0);
    values.put("locker_path", path);
    Cursor configCursor = null;
    try {
      SQLiteDatabase db = getWritableDatabase();
      // Same update-or-insert as setLockerSwitch but writing only locker_path, so an update keeps
      // the stored switch value.
      configCursor = db.query("config", null, "id=?", new String[]{"0"}, null, null, null);
      if (configCursor.moveToNext()) {
        db.update("config", values, "id=?", new String[]{"0"});
      } else {
        db.insert("config", null, values);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (configCursor != null) {
        configCursor.close();
      }
    }
  }

  @Override
  public String getLockerPath() {
    Cursor configCursor = null;
    try {
      SQLiteDatabase db = getWritableDatabase();
      configCursor = db.query("config", null, null, null, null, null, null);
      if (configCursor.moveToNext()) {
        return configCursor.getString(configCursor.getColumnIndex("locker_path"));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (configCursor != null) {
        configCursor.close();
      }
    }
    // Empty string, not null, when no config row exists or the read throws; a row created only by
    // setLockerSwitch has a null locker_path, and that null is returned instead.
    return "";
  }

  private void createTables(SQLiteDatabase db) {
    // createTables runs only after dropTables in onCreate and onUpgrade, so its if not exists
    // clauses never find a table already there.
    db.execSQL(createDownloadFileTable());
    db.execSQL(createResPreviewDirTable());
    db.execSQL(createResRealDirTable());
    db.execSQL(createPreviewTable());
    db.execSQL(createConfigTable());
  }

  private void dropTables(SQLiteDatabase db) {
    db.execSQL("drop table if exists download_file");
    db.execSQL("drop table if exists res_preview_dir");
    db.execSQL("drop table if exists res_real_dir");
    db.execSQL("drop table if exists preview");
    db.execSQL("drop table if exists config");
  }

  private String createConfigTable() {
    StringBuilder sql = new StringBuilder();
    sql.append("create table if not exists config (");
    sql.append("id TEX NOT NULL,");
    sql.append("locker_switch TEX,");
    sql.append("locker_path TEX,");
    sql.append("PRIMARY KEY(id));");
    return sql.toString();
  }

  private String createPreviewTable() {
    StringBuilder sql = new StringBuilder();
    sql.append("create table if not exists preview (");
    sql.append("id TEX NOT NULL,");
    sql.append("has_set INTEGER,");
    sql.append("PRIMARY KEY(id));");
    return sql.toString();
  }

  private String createResPreviewDirTable() {
    StringBuilder sql = new StringBuilder();
    sql.append("create table if not exists res_preview_dir (");
    sql.append("id TEX NOT NULL,");
    sql.append("res_dir TEX TNOT NULL,");
    sql.append("has_set INTEGER,");
    sql.append("PRIMARY KEY(id));");
    return sql.toString();
  }

  private String createResRealDirTable() {
    StringBuilder sql = new StringBuilder();
    sql.append("create table if not exists res_real_dir (");
    sql.append("id TEX NOT NULL,");
    sql.append("res_dir TEX TNOT NULL,");
    sql.append("has_set INTEGER,");
    sql.append("PRIMARY KEY(id));");
    return sql.toString();
  }

  private String createDownloadFileTable() {
    StringBuilder sql = new StringBuilder();
    sql.append("create table if not exists download_file (");
    sql.append("id LONG NOT NULL,");
    sql.append("name TEXT,");
    sql.append("file_url TEXT,");
    sql.append("icon_url TEXT,");
    sql.append("save_path TEXT,");
    sql.append("time LONG,");
    sql.append("size LONG,");
    sql.append("size_loaded LONG,");
    sql.append("state INTEGER NOT NULL,");
    sql.append("type INTEGER NOT NULL,");
    sql.append("extra TEXT,");
    sql.append("extra2 TEXT,");
    sql.append("extra3 TEXT,");
    // The composite key lets one id appear once per type, the same pair that remove and update use
    // in their where clauses.
    sql.append("PRIMARY KEY(id, type));");
    return sql.toString();
  }
}
