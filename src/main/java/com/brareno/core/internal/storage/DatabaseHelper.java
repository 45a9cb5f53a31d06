/*
 * Opens the app's SQLite database and, when the schema version changes, rebuilds its two tables
 * while keeping their rows. onCreate makes the score and achievement tables, each with an
 * autoincrement row id and one blob column. onUpgrade reads all rows through a RecordStore for the
 * old version, drops and recreates both tables, then writes each value back through a RecordStore
 * for the new version, so each blob is re-encoded in the new version's format.
 */
package com.brareno.core.internal.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brareno.core.model.Achievement;
import com.brareno.core.model.ScorePostParam;

import java.util.List;

final class DatabaseHelper extends SQLiteOpenHelper {

  private static final String dbName = "brareno";
  private static final String createTableFormat =
      "CREATE TABLE %s ( srl INTEGER PRIMARY KEY AUTOINCREMENT, val BLOB )";
  private static final String dropTableFormat = "DROP TABLE IF EXISTS %s";

  public DatabaseHelper(Context context, int version) {
    super(context, dbName, null, version);
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    db.execSQL(String.format(createTableFormat, RecordStore.scoreTable));
    db.execSQL(String.format(createTableFormat, RecordStore.achievementTable));
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // stores for the old and the new schema version
    RecordStore oldStore = new RecordStore(oldVersion);
    RecordStore newStore = new RecordStore(newVersion);

    // backup data from old database
    List<Record<ScorePostParam>> scores = oldStore.getScores(db);
    List<Record<Achievement>> achievements = oldStore.getAchievements(db);

    // drop old tables
    db.execSQL(String.format(dropTableFormat, RecordStore.scoreTable));
    db.execSQL(String.format(dropTableFormat, RecordStore.achievementTable));

    // create new tables
    onCreate(db);

    // restore data
    for (Record<ScorePostParam> record : scores) {
      newStore.insertScore(record.getValue(), db);
    }

    for (Record<Achievement> record : achievements) {
      newStore.insertAchievement(record.getValue(), db);
    }
  }

}
