/*
 * Public entry point for saving, listing and clearing scores and achievements. Each call opens a
 * writable database through a DatabaseHelper at the instance's schema version and passes it to the
 * one RecordStore the instance holds. The database is closed before the call returns, and opening
 * at a higher version than the file on disk triggers the helper's upgrade.
 */
package com.brareno.core.internal.storage;

import android.database.sqlite.SQLiteDatabase;

import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.ScorePostParam;

import java.util.List;

public final class ScoreStorage {

  /**
   * This sets both the SQLiteOpenHelper version and the serializer RecordStore picks; any value
   * other than 1 selects the Gson-based one.
   */
  private static final int defaultVersion = 2; // default schema version

  private int version;
  // score and achievement
  private RecordStore store;

  public ScoreStorage() {
    super();

    version = defaultVersion;
    store = new RecordStore(version);
  }

  private SQLiteDatabase openDatabase() {
    // A new helper is built on every call, with the context read each time from PPCore's instance.
    DatabaseHelper helper = new DatabaseHelper(PPCore.getInstance().getCtx(), version);
    return helper.getWritableDatabase();
  }

  public final void clearScores() {
    SQLiteDatabase db = openDatabase();
    store.clearScores(db);
    db.close();
  }

  public final void addAchievement(Achievement achievement) {
    SQLiteDatabase db = openDatabase();
    store.insertAchievement(achievement, db);
    db.close();
  }

  public final void addScore(ScorePostParam score) {
    SQLiteDatabase db = openDatabase();
    store.insertScore(score, db);
    db.close();
  }

  public final void clearAchievements() {
    SQLiteDatabase db = openDatabase();
    store.clearAchievements(db);
    db.close();
  }

  public final List<Record<Achievement>> getAchievements() {
    SQLiteDatabase db = openDatabase();
    List<Record<Achievement>> achs = store.getAchievements(db);
    db.close();

    return achs;
  }

  public final List<Record<ScorePostParam>> getScores() {
    SQLiteDatabase db = openDatabase();
    List<Record<ScorePostParam>> scores = store.getScores(db);
    db.close();

    return scores;
  }

}
