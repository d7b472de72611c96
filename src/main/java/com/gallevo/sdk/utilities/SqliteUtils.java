package com.gallevo.sdk.utilities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class SqliteUtils {

  public static void addColumnIfNotExists(SQLiteDatabase db, String tableName, String columnName,
      String type) {

    if (!db.isOpen()) {
      String message = "DB is not open. Cannot execute addColumnIfNotExists for " + tableName + ","
          + columnName;
      new IllegalStateException(message);
      SdkLogger.debug(message);
      return;
    }

    Cursor cur = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
    boolean existingColumn;
    try {
      existingColumn = false;
      cur.moveToFirst();
      while (!cur.isAfterLast()) {
        // Column 1 of each table_info row holds the column name, which is compared exactly with
        // String.equals.
        if (columnName.equals(cur.getString(1))) {
          existingColumn = true;
          break;
        }
        cur.moveToNext();
      }
    } finally {
      cur.close();
    }
    if (!existingColumn) {
      String alterTableCommand = String.format("ALTER TABLE %s ADD COLUMN %s %s;", tableName,
          columnName, type);
      db.execSQL(alterTableCommand);
    }
  }
}
