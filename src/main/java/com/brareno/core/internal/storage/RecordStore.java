package com.brareno.core.internal.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.ScorePostParam;

import java.io.Serializable;
import java.util.List;

final class RecordStore {

  static final String scoreTable = "score";
  static final String achievementTable = "achievement";
  static final String valueColumn = "val";
  static final String idColumn = "srl";

  /**
   * Chosen once from the schema version. Every read and write through this store uses that format,
   * so rows written under another version do not decode here.
   */
  Serializers.Serializer serializer;

  /**
   * @param version schema version which defines serialization
   *          mechanism
   */
  RecordStore(int version) {
    super();

    serializer = Serializers.forVersion(version);
  }

  private void deleteScore(long rowId, SQLiteDatabase db) {
    deleteRecord(scoreTable, rowId, db);
  }

  private void deleteAchievement(long rowId, SQLiteDatabase db) {
    deleteRecord(achievementTable, rowId, db);
  }

  /**
   * Delete a record from the given table.
   * 
   * @param table
   *          table holding the record
   * @param rowId
   *          row id of the record that will be deleted.
   */
  private void deleteRecord(final String table, final long rowId, SQLiteDatabase db) {
    execute(new Action<Object>() {

      @Override
      public final Object run(SQLiteDatabase db) {
        // The id is passed as a bound argument, so it is matched as a value, not spliced into SQL.
        db.delete(table, idColumn + "=?", new String[] {Long.toString(rowId)});

        return null;
      }

    }, db);
  }

  void clearScores(SQLiteDatabase db) {
    execute(new Action<Object>() {

      @Override
      public final Object run(SQLiteDatabase db) {
        if (PPCore.isLoggable(LogLevel.INFO))
          Log.i("pplus", "delete all data in scores " + scoreTable);
        // A null where clause deletes every row. With AUTOINCREMENT, later inserts still get srl
        // values above any used before.
        db.delete(scoreTable, null, null);

        return null;
      }

    }, db);
  }

  void clearAchievements(SQLiteDatabase db) {
    execute(new Action<Object>() {

      @Override
      public final Object run(SQLiteDatabase db) {
        if (PPCore.isLoggable(LogLevel.INFO))
          Log.i("pplus", "delete all data in achvs " + achievementTable);
        db.delete(achievementTable, null, null);

        return null;
      }

    }, db);
  }

  public final long insertAchievement(Achievement achievement, SQLiteDatabase db) {
    return insertRecord(achievementTable, achievement, db);
  }

  public final long insertScore(ScorePostParam score, SQLiteDatabase db) {
    return insertRecord(scoreTable, score, db);
  }

  /**
   * Insert an object in to the database.
   * 
   * @param obj The object to insert
   * @return rowId of created record, or -1 if serialization failed
   */
  private synchronized long insertRecord(final String table, final Serializable obj, SQLiteDatabase db) {
    // Returns -1 when serialization yields null, and nothing is written then. db.insert also
    // returns -1 if the insert itself fails.
    return execute(new Action<Long>() {

      @Override
      public final Long run(SQLiteDatabase db) {
        ContentValues val = new ContentValues();

        long id = -1;

        // Serialize the object into the value column
        byte[] serialized = serializer.serialize(obj);
        if (serialized != null) {
          val.put(valueColumn, serialized);

          // Save the record in sqlite database
          id = db.insert(table, null, val);
        }

        return id;
      }

    }, db);
  }

  /**
   * Get a list of all stored achievements.
   * 
   * @return a list of record with raw data
   */
  public final List<Record<Achievement>> getAchievements(SQLiteDatabase db) {
    return queryRecords(achievementTable, db, Achievement.class);
  }

  /**
   * Get a list of all stored scores.
   * 
   * @return a list of record with raw data
   */
  public final List<Record<ScorePostParam>> getScores(SQLiteDatabase db) {
    return queryRecords(scoreTable, db, ScorePostParam.class);
  }

  private <T> List<Record<T>> queryRecords(final String table,
                                           SQLiteDatabase db,
                                           final Class<T> type) {

    return execute(new Action<List<Record<T>>>() {

      @Override
      public final List<Record<T>> run(SQLiteDatabase db) {

        // Query all rows ordered by row id
        Cursor cursor = db.query(table, null, null, null, null, null, RecordStore.idColumn);

        List<Record<T>> results = Util.newList(cursor.getCount());

        // Deserialize every row and skip those that fail
        while (cursor.moveToNext()) {
          // A row that decodes to null is left out of the result but stays in the table.
          T val = serializer.deserialize(cursor.getBlob(1), type);

          if (val != null)
            results.add(new Record<T>(cursor.getLong(0), val));
        }

        cursor.close();

        return results;
      }

    }, db);
  }

  private static void migrate(SQLiteDatabase db, int fromVersion, int toVersion) {
    // stores for the old and the new schema version
    RecordStore oldStore = new RecordStore(fromVersion);
    RecordStore newStore = new RecordStore(toVersion);

    if (fromVersion == 1) {
      // backup data from old database
      List<Record<ScorePostParam>> scores = oldStore.getScores(db);
      List<Record<Achievement>> achievements = oldStore.getAchievements(db);

      // restore data
      for (Record<ScorePostParam> record : scores) {
        newStore.insertScore(record.getValue(), db);
      }

      for (Record<Achievement> record : achievements) {
        newStore.insertAchievement(record.getValue(), db);
      }
    }
  }

  /**
   * To prevent multiple database operating at the same time
   */
  public final synchronized <T> T execute(Action<T> act, SQLiteDatabase db) {
    return act.run(db);
  }

  interface Action<T> {

    public T run(SQLiteDatabase db);

  }

}
