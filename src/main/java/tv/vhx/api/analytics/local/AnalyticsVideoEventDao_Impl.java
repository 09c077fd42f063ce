/*
 * Maps AnalyticsVideoEvent objects to and from the video_events table. The constructor prepares an
 * insert adapter and two shared delete statements. save and both deletes each run inside their own
 * transaction, and batch reads rows back in id order into new objects. The 23 columns are bound in
 * the order of the INSERT list, and the five flags are stored as 0 or 1. Statements and cursors
 * are freed in finally blocks, so an exception leaves nothing held and an unfinished transaction
 * rolls back.
 */
package tv.vhx.api.analytics.local;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;
import tv.vhx.api.analytics.models.AnalyticsVideoEvent;

@SuppressWarnings("unchecked")
public class AnalyticsVideoEventDao_Impl implements AnalyticsVideoEventDao {
  /**
   * Source of every transaction, statement and query below.
   */
  private final RoomDatabase __db;

  /**
   * Writes one video event per save; its bind fills the 23 placeholders of createQuery.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAnalyticsVideoEvent;

  /**
   * Shared delete statements, compiled once and lent out per call through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUpTo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AnalyticsVideoEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnalyticsVideoEvent = new EntityInsertionAdapter<AnalyticsVideoEvent>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL through nullif, so SQLite assigns one, while a non-zero id is
        // kept. OR ABORT makes the insert fail on a constraint clash such as an existing id.
        return "INSERT OR ABORT INTO `video_events`(`id`,`timestamp`,`name`,`type`,`platformId`,`userId`,`deviceId`,`sessionId`,`device`,`platform`,`platformVersion`,`seconds`,`videoId`,`currentSrc`,`currentType`,`currentSubtitle`,`timecode`,`duration`,`isDrm`,`isFullscreen`,`isLive`,`isTrailer`,`isChromecast`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnalyticsVideoEvent value) {
        // Argument index n binds the n-th column of the INSERT list, so adding a column means
        // shifting every later index.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTimestamp());
        // Nullable strings go in as NULL when absent, since bindString would not accept null.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        stmt.bindLong(5, value.getPlatformId());
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDeviceId());
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSessionId());
        }
        if (value.getDevice() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDevice());
        }
        if (value.getPlatform() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPlatform());
        }
        if (value.getPlatformVersion() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPlatformVersion());
        }
        // seconds, videoId, timecode and duration are primitive longs and are bound directly.
        stmt.bindLong(12, value.getSeconds());
        // Unlike platform events, videoId here is a primitive long, so a video event always stores
        // a number.
        stmt.bindLong(13, value.getVideoId());
        if (value.getCurrentSrc() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCurrentSrc());
        }
        if (value.getCurrentType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCurrentType());
        }
        if (value.getCurrentSubtitle() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getCurrentSubtitle());
        }
        // timecode keeps milliseconds; for events built by AnalyticsClient, seconds holds the same
        // position in whole seconds.
        stmt.bindLong(17, value.getTimecode());
        stmt.bindLong(18, value.getDuration());
        final int _tmp;
        // Booleans have no SQLite type, so each flag is stored as 1 for true and 0 for false.
        _tmp = value.isDrm() ? 1 : 0;
        stmt.bindLong(19, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isFullscreen() ? 1 : 0;
        stmt.bindLong(20, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isLive() ? 1 : 0;
        stmt.bindLong(21, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isTrailer() ? 1 : 0;
        stmt.bindLong(22, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isChromecast() ? 1 : 0;
        stmt.bindLong(23, _tmp_4);
      }
    };
    this.__preparedStmtOfDeleteUpTo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video_events WHERE id <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video_events";
        return _query;
      }
    };
  }

  @Override
  public long save(AnalyticsVideoEvent event) {
    // Insert and commit in one transaction; the returned row id is save's result.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAnalyticsVideoEvent.insertAndReturnId(event);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // A transaction ended without being marked successful rolls back, so a thrown insert stores
      // nothing.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUpTo(long maxId) {
    // The statement is acquired outside the try and released after endTransaction, even on
    // failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUpTo.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Rows with an id equal to maxId are removed too: after sending ids 10 to 59, deleteUpTo(59)
      // clears all fifty.
      _stmt.bindLong(_argIndex, maxId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUpTo.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    // Unconditional delete of every row; the statement has no arguments.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<AnalyticsVideoEvent> batch(int limit) {
    final String _sql = "SELECT * FROM video_events ORDER BY id LIMIT ?";
    // Borrowed from Room's query pool with room for one argument and released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The limit is the only argument; zero yields no rows.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column's index is resolved by name before the loop, and getColumnIndexOrThrow throws
      // if the table lacks a column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfPlatformId = _cursor.getColumnIndexOrThrow("platformId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfDevice = _cursor.getColumnIndexOrThrow("device");
      final int _cursorIndexOfPlatform = _cursor.getColumnIndexOrThrow("platform");
      final int _cursorIndexOfPlatformVersion = _cursor.getColumnIndexOrThrow("platformVersion");
      final int _cursorIndexOfSeconds = _cursor.getColumnIndexOrThrow("seconds");
      final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
      final int _cursorIndexOfCurrentSrc = _cursor.getColumnIndexOrThrow("currentSrc");
      final int _cursorIndexOfCurrentType = _cursor.getColumnIndexOrThrow("currentType");
      final int _cursorIndexOfCurrentSubtitle = _cursor.getColumnIndexOrThrow("currentSubtitle");
      final int _cursorIndexOfTimecode = _cursor.getColumnIndexOrThrow("timecode");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfIsDrm = _cursor.getColumnIndexOrThrow("isDrm");
      final int _cursorIndexOfIsFullscreen = _cursor.getColumnIndexOrThrow("isFullscreen");
      final int _cursorIndexOfIsLive = _cursor.getColumnIndexOrThrow("isLive");
      final int _cursorIndexOfIsTrailer = _cursor.getColumnIndexOrThrow("isTrailer");
      final int _cursorIndexOfIsChromecast = _cursor.getColumnIndexOrThrow("isChromecast");
      // Capacity comes from the cursor's row count, bounded by the limit.
      final List<AnalyticsVideoEvent> _result = new ArrayList<AnalyticsVideoEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AnalyticsVideoEvent _item;
        // Each row builds a new object through its no-argument constructor and setters.
        _item = new AnalyticsVideoEvent();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpName;
        // Text columns come back null when NULL, matching the nullable bind above.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpPlatformId;
        _tmpPlatformId = _cursor.getLong(_cursorIndexOfPlatformId);
        _item.setPlatformId(_tmpPlatformId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpSessionId;
        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        _item.setSessionId(_tmpSessionId);
        final String _tmpDevice;
        _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
        _item.setDevice(_tmpDevice);
        final String _tmpPlatform;
        _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
        _item.setPlatform(_tmpPlatform);
        final String _tmpPlatformVersion;
        _tmpPlatformVersion = _cursor.getString(_cursorIndexOfPlatformVersion);
        _item.setPlatformVersion(_tmpPlatformVersion);
        final long _tmpSeconds;
        _tmpSeconds = _cursor.getLong(_cursorIndexOfSeconds);
        _item.setSeconds(_tmpSeconds);
        final long _tmpVideoId;
        // Read without a null check, matching the primitive long bound on insert.
        _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
        _item.setVideoId(_tmpVideoId);
        final String _tmpCurrentSrc;
        _tmpCurrentSrc = _cursor.getString(_cursorIndexOfCurrentSrc);
        _item.setCurrentSrc(_tmpCurrentSrc);
        final String _tmpCurrentType;
        _tmpCurrentType = _cursor.getString(_cursorIndexOfCurrentType);
        _item.setCurrentType(_tmpCurrentType);
        final String _tmpCurrentSubtitle;
        _tmpCurrentSubtitle = _cursor.getString(_cursorIndexOfCurrentSubtitle);
        _item.setCurrentSubtitle(_tmpCurrentSubtitle);
        final long _tmpTimecode;
        _tmpTimecode = _cursor.getLong(_cursorIndexOfTimecode);
        _item.setTimecode(_tmpTimecode);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final boolean _tmpIsDrm;
        final int _tmp;
        // Any non-zero integer reads back as true, so only 0 means false.
        _tmp = _cursor.getInt(_cursorIndexOfIsDrm);
        _tmpIsDrm = _tmp != 0;
        _item.setDrm(_tmpIsDrm);
        final boolean _tmpIsFullscreen;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFullscreen);
        _tmpIsFullscreen = _tmp_1 != 0;
        _item.setFullscreen(_tmpIsFullscreen);
        final boolean _tmpIsLive;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsLive);
        _tmpIsLive = _tmp_2 != 0;
        _item.setLive(_tmpIsLive);
        final boolean _tmpIsTrailer;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsTrailer);
        _tmpIsTrailer = _tmp_3 != 0;
        _item.setTrailer(_tmpIsTrailer);
        final boolean _tmpIsChromecast;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsChromecast);
        _tmpIsChromecast = _tmp_4 != 0;
        _item.setChromecast(_tmpIsChromecast);
        _result.add(_item);
      }
      // Rows come back in ascending id order, the order AnalyticsClient relies on when it deletes
      // through the last id.
      return _result;
    } finally {
      // The cursor and pooled query are released whether the loop finishes or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
