/*
 * Implements the play-state cache on Room, storing each PlayState as one playstates row with the
 * columns videoId, timeCodeInSeconds, durationInSeconds, platform and timestamp. save upserts
 * inside a transaction, and deleteAll empties the table through a reused compiled statement. get
 * maps the first row matching a videoId into a PlayState inside a Single that queries only when
 * subscribed.
 */
package tv.vhx.api.client.local.video.playstate;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import io.reactivex.Single;
import java.lang.Exception;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.concurrent.Callable;
import tv.vhx.api.models.video.playstate.PlayState;

@SuppressWarnings("unchecked")
public class PlayStateDao_Impl implements PlayStateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPlayState;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PlayStateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlayState = new EntityInsertionAdapter<PlayState>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes save an upsert: a row that conflicts on a unique key is
        // replaced, so repeated saves that hit the same key keep only the latest values.
        return "INSERT OR REPLACE INTO `playstates`(`videoId`,`timeCodeInSeconds`,`durationInSeconds`,`platform`,`timestamp`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayState value) {
        // Only platform may be NULL; the four numeric fields are bound as plain longs, to
        // placeholders 1 to 5 in the order of the column list.
        stmt.bindLong(1, value.getVideoId());
        stmt.bindLong(2, value.getTimeCodeInSeconds());
        stmt.bindLong(3, value.getDurationInSeconds());
        if (value.getPlatform() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlatform());
        }
        stmt.bindLong(5, value.getTimestamp());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM playstates";
        return _query;
      }
    };
  }

  @Override
  public void save(PlayState playState) {
    // If the insert throws, the transaction is never marked successful and endTransaction rolls it
    // back, so no partial row remains.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlayState.insert(playState);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is released in finally after the transaction ends, so a failing delete still
    // returns it for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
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
  public Single<PlayState> get(long videoId) {
    final String _sql = "SELECT * FROM playstates WHERE videoId = ?";
    // The query is bound now but runs at subscription, and each subscription reads the table
    // again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, videoId);
    return Single.fromCallable(new Callable<PlayState>() {
      @Override
      public PlayState call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
          final int _cursorIndexOfTimeCodeInSeconds = _cursor.getColumnIndexOrThrow("timeCodeInSeconds");
          final int _cursorIndexOfDurationInSeconds = _cursor.getColumnIndexOrThrow("durationInSeconds");
          final int _cursorIndexOfPlatform = _cursor.getColumnIndexOrThrow("platform");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final tv.vhx.api.models.video.playstate.PlayState _result;
          // Only the first matching row is read, and any further matches are ignored. With no row,
          // _result stays null, and the check below turns that into an EmptyResultSetException,
          // which fromCallable delivers as the Single's error instead of emitting null.
          if(_cursor.moveToFirst()) {
            _result = new tv.vhx.api.models.video.playstate.PlayState();
            final long _tmpVideoId;
            _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
            _result.setVideoId(_tmpVideoId);
            final long _tmpTimeCodeInSeconds;
            _tmpTimeCodeInSeconds = _cursor.getLong(_cursorIndexOfTimeCodeInSeconds);
            _result.setTimeCodeInSeconds(_tmpTimeCodeInSeconds);
            final long _tmpDurationInSeconds;
            _tmpDurationInSeconds = _cursor.getLong(_cursorIndexOfDurationInSeconds);
            _result.setDurationInSeconds(_tmpDurationInSeconds);
            final java.lang.String _tmpPlatform;
            _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
            _result.setPlatform(_tmpPlatform);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _result.setTimestamp(_tmpTimestamp);
          } else {
            _result = null;
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query to Room once this callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
