/*
 * Runs the platform-event queries on a RoomDatabase. The constructor prepares one insert adapter
 * and two reusable delete statements, and each write runs in its own transaction. batch copies
 * cursor rows into new AnalyticsPlatformEvent objects column by column. Statements and cursors are
 * released in finally blocks, so a failed call still ends its transaction and frees what it held.
 * Nullable columns are bound with bindNull and read back as null.
 */
package tv.vhx.api.analytics.local;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;
import tv.vhx.api.analytics.models.AnalyticsPlatformEvent;

@SuppressWarnings("unchecked")
public class AnalyticsPlatformEventDao_Impl implements AnalyticsPlatformEventDao {
  /**
   * Every method's transactions and queries run on this database.
   */
  private final RoomDatabase __db;

  /**
   * Binds one event into the INSERT used by save; the column list in its SQL fixes the argument
   * indexes used in bind.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAnalyticsPlatformEvent;

  /**
   * Compiled once and lent out by acquire and release, so repeated deletes can reuse one
   * statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUpTo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AnalyticsPlatformEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnalyticsPlatformEvent = new EntityInsertionAdapter<AnalyticsPlatformEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns an id to such an event, while
        // any other id is stored as given. OR ABORT makes a constraint clash fail the insert.
        return "INSERT OR ABORT INTO `platform_events`(`id`,`timestamp`,`name`,`type`,`platformId`,`userId`,`deviceId`,`sessionId`,`device`,`platform`,`platformVersion`,`view`,`productId`,`videoId`,`subscriptionId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnalyticsPlatformEvent value) {
        // Indexes 1 to 15 follow the column list of the query; id and timestamp are plain longs.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTimestamp());
        // bindString does not take null, so each nullable string is bound as NULL when absent.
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
        // platformId and productId are primitive longs, bound without a null check.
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
        if (value.getView() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getView());
        }
        stmt.bindLong(13, value.getProductId());
        // videoId is a nullable Long, so an event without a video stores NULL rather than 0.
        if (value.getVideoId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getVideoId());
        }
        if (value.getSubscriptionId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSubscriptionId());
        }
      }
    };
    this.__preparedStmtOfDeleteUpTo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM platform_events WHERE id <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM platform_events";
        return _query;
      }
    };
  }

  @Override
  public long save(AnalyticsPlatformEvent event) {
    __db.beginTransaction();
    try {
      // The new row id comes back as save's result; the transaction is marked successful only
      // after the insert returned.
      long _result = __insertionAdapterOfAnalyticsPlatformEvent.insertAndReturnId(event);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ending without setTransactionSuccessful rolls back, so a failed insert leaves no row.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUpTo(long maxId) {
    // The statement is acquired before the transaction and released in finally, so the shared
    // statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUpTo.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // maxId is inclusive: with ids 1 to 8 stored and maxId 5, ids 1 to 5 are removed and 6 to 8
      // stay.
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
    __db.beginTransaction();
    try {
      // One statement with nothing to bind empties the table.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<AnalyticsPlatformEvent> batch(int limit) {
    final String _sql = "SELECT * FROM platform_events ORDER BY id LIMIT ?";
    // A pooled query with one argument slot, handed back in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A limit of 0 gives an empty list; in SQLite, a negative limit means no limit.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name once per query, so the column order in the table doesn't
      // matter; a missing column throws.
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
      final int _cursorIndexOfView = _cursor.getColumnIndexOrThrow("view");
      final int _cursorIndexOfProductId = _cursor.getColumnIndexOrThrow("productId");
      final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
      final int _cursorIndexOfSubscriptionId = _cursor.getColumnIndexOrThrow("subscriptionId");
      // Presized to the row count, which is at most limit.
      final List<AnalyticsPlatformEvent> _result = new ArrayList<AnalyticsPlatformEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AnalyticsPlatformEvent _item;
        // A fresh object per row, filled through setters.
        _item = new AnalyticsPlatformEvent();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpName;
        // getString returns null for a NULL column, so the string fields need no check.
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
        final String _tmpView;
        _tmpView = _cursor.getString(_cursorIndexOfView);
        _item.setView(_tmpView);
        final long _tmpProductId;
        _tmpProductId = _cursor.getLong(_cursorIndexOfProductId);
        _item.setProductId(_tmpProductId);
        final Long _tmpVideoId;
        // getLong cannot give null, so NULL is checked first and kept as a null videoId.
        if (_cursor.isNull(_cursorIndexOfVideoId)) {
          _tmpVideoId = null;
        } else {
          _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
        }
        _item.setVideoId(_tmpVideoId);
        final String _tmpSubscriptionId;
        _tmpSubscriptionId = _cursor.getString(_cursorIndexOfSubscriptionId);
        _item.setSubscriptionId(_tmpSubscriptionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when a column lookup or a setter throws.
      _cursor.close();
      _statement.release();
    }
  }
}
