/*
 * Stores and reads offline subtitle rows in the `offline_subtitles` table through a Room database.
 * Writes go through an insert-or-replace adapter, and deletes go through reusable prepared
 * statements, each inside its own transaction. Reads bind their arguments right away but only run
 * the query when the returned RxJava `Single` is subscribed. Each result row becomes an
 * `OfflineSubtitle`. The nested `SubtitleLinks` is rebuilt from the `_linkssrt` and `_linksvtt`
 * columns by the same `LinkTypeConverter` that flattens it on write.
 */
package tv.vhx.api.client.local.video.subtitle;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tv.vhx.api.models.LinkTypeConverter;
import tv.vhx.api.models.video.subtitle.OfflineSubtitle;
import tv.vhx.api.models.video.subtitle.SubtitleLinks;

@SuppressWarnings("unchecked")
public class OfflineSubtitleDao_Impl implements OfflineSubtitleDao {
  /**
   * Database that every write transaction and every read query in this class goes through.
   */
  private final RoomDatabase __db;

  /**
   * Adapter that compiles the insert SQL from `createQuery` and fills its twelve placeholders
   * through `bind` for each subtitle saved.
   */
  private final EntityInsertionAdapter __insertionAdapterOfOfflineSubtitle;

  /**
   * One converter shared by both directions: `bind` turns each link into a column string, and the
   * readers turn column strings back into links.
   */
  private final LinkTypeConverter __linkTypeConverter = new LinkTypeConverter();

  /**
   * Reusable single-row delete statement; each use must pair `acquire` with `release` so later
   * calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Reusable statement that empties the table, with the same `acquire`/`release` pairing as the
   * single-row delete.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public OfflineSubtitleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineSubtitle = new EntityInsertionAdapter<OfflineSubtitle>(__db) {
      @Override
      public String createQuery() {
        // `OR REPLACE` makes a row that conflicts with an existing one overwrite it instead of
        // failing the insert. The column order here fixes the bind positions 1 to 12 used below.
        return "INSERT OR REPLACE INTO `offline_subtitles`(`srtDownloadStatus`,`vttDownloadStatus`,`srtPath`,`vttPath`,`id`,`offlineVideoId`,`label`,`language`,`languageCode`,`kind`,`_linkssrt`,`_linksvtt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineSubtitle value) {
        // The int download statuses are widened to long for binding; positions 1 and 2 match
        // `srtDownloadStatus` and `vttDownloadStatus`.
        stmt.bindLong(1, value.getSrtDownloadStatus());
        stmt.bindLong(2, value.getVttDownloadStatus());
        // Android's `bindString` does not accept null, so each nullable string is bound with
        // `bindNull`, which stores SQL NULL.
        if (value.getSrtPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSrtPath());
        }
        if (value.getVttPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVttPath());
        }
        stmt.bindLong(5, value.getId());
        // The model's video id goes into the `offlineVideoId` column at position 6.
        stmt.bindLong(6, value.getVideoId());
        if (value.getLabel() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLabel());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLanguage());
        }
        if (value.getLanguageCode() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLanguageCode());
        }
        if (value.getKind() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getKind());
        }
        // The links object is flattened into two text columns, one for the srt link and one for
        // the vtt link.
        final SubtitleLinks _tmpLinks;
        _tmpLinks = value.getLinks();
        if (_tmpLinks != null) {
          final String _tmp;
          _tmp = __linkTypeConverter.toString(_tmpLinks.getSrt());
          // The converter's output for a single link may be null, which is stored as NULL even
          // when the links object exists.
          if (_tmp == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmp);
          }
          final String _tmp_1;
          _tmp_1 = __linkTypeConverter.toString(_tmpLinks.getVtt());
          if (_tmp_1 == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp_1);
          }
        } else {
          // With no links object, both link columns are NULL. The readers turn a row with both
          // link columns NULL back into a null links object, so this case round-trips.
          stmt.bindNull(11);
          stmt.bindNull(12);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder takes the id bound in `delete`.
        String _query = "DELETE FROM offline_subtitles WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM offline_subtitles";
        return _query;
      }
    };
  }

  @Override
  public void save(final OfflineSubtitle subtitle) {
    // If the insert throws, `setTransactionSuccessful` is skipped and `endTransaction` rolls the
    // write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineSubtitle.insert(subtitle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(OfflineSubtitle... subtitles) {
    // All subtitles are inserted in one transaction, so a failure on any of them leaves none
    // written. An empty array inserts nothing and commits.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineSubtitle.insert(subtitles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long id) {
    // The statement is acquired before the transaction and released in `finally` after it ends, so
    // it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, id);
      // An id with no matching row deletes zero rows and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // With no WHERE clause, every row of the table is removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Single<OfflineSubtitle> get(long id) {
    final String _sql = "SELECT * FROM offline_subtitles WHERE id = ?";
    // The id is bound now, when `get` is called. The query itself only runs inside the callable
    // each time the `Single` is subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return Single.fromCallable(new Callable<OfflineSubtitle>() {
      @Override
      public OfflineSubtitle call() throws Exception {
        // Runs on whichever scheduler subscribes. Each subscription re-runs the same bound
        // statement.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per query; `getColumnIndexOrThrow` fails
          // if the table lacks a column.
          final int _cursorIndexOfSrtDownloadStatus = _cursor.getColumnIndexOrThrow("srtDownloadStatus");
          final int _cursorIndexOfVttDownloadStatus = _cursor.getColumnIndexOrThrow("vttDownloadStatus");
          final int _cursorIndexOfSrtPath = _cursor.getColumnIndexOrThrow("srtPath");
          final int _cursorIndexOfVttPath = _cursor.getColumnIndexOrThrow("vttPath");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("offlineVideoId");
          final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
          final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
          final int _cursorIndexOfLanguageCode = _cursor.getColumnIndexOrThrow("languageCode");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
          final int _cursorIndexOfLinkssrt = _cursor.getColumnIndexOrThrow("_linkssrt");
          final int _cursorIndexOfLinksvtt = _cursor.getColumnIndexOrThrow("_linksvtt");
          final OfflineSubtitle _result;
          // Only the first row is read; any further rows are ignored.
          if(_cursor.moveToFirst()) {
            _result = new OfflineSubtitle();
            _result.setSrtDownloadStatus(_cursor.getInt(_cursorIndexOfSrtDownloadStatus));
            _result.setVttDownloadStatus(_cursor.getInt(_cursorIndexOfVttDownloadStatus));
            _result.setSrtPath(_cursor.getString(_cursorIndexOfSrtPath));
            _result.setVttPath(_cursor.getString(_cursorIndexOfVttPath));
            _result.setId(_cursor.getLong(_cursorIndexOfId));
            _result.setVideoId(_cursor.getLong(_cursorIndexOfVideoId));
            _result.setLabel(_cursor.getString(_cursorIndexOfLabel));
            _result.setLanguage(_cursor.getString(_cursorIndexOfLanguage));
            _result.setLanguageCode(_cursor.getString(_cursorIndexOfLanguageCode));
            _result.setKind(_cursor.getString(_cursorIndexOfKind));
            final SubtitleLinks _tmpLinks;
            // A links object is created when at least one link column is non-null. For example, a
            // NULL srt column with a set vtt column gives a `SubtitleLinks` whose srt is whatever
            // the converter returns for null.
            if (!(_cursor.isNull(_cursorIndexOfLinkssrt) && _cursor.isNull(_cursorIndexOfLinksvtt))) {
              _tmpLinks = new SubtitleLinks();
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfLinkssrt);
              _tmpLinks.setSrt(__linkTypeConverter.toLink(_tmp));
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfLinksvtt);
              _tmpLinks.setVtt(__linkTypeConverter.toLink(_tmp_1));
            }  else  {
              _tmpLinks = null;
            }
            _result.setLinks(_tmpLinks);
          } else {
            _result = null;
          }
          // A `Single` cannot emit null, so an id with no row ends the `Single` with
          // `EmptyResultSetException` carrying the SQL text.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed whether mapping succeeds or throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query object is returned to Room only when the callable is garbage-collected,
        // because a later subscription may still need it.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<OfflineSubtitle>> getByOfflineVideoId(long videoId) {
    // Every subtitle row linked to one offline video; the parameter fills the `offlineVideoId`
    // placeholder.
    final String _sql = "SELECT * FROM offline_subtitles WHERE offlineVideoId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, videoId);
    return Single.fromCallable(new Callable<List<OfflineSubtitle>>() {
      @Override
      public List<OfflineSubtitle> call() throws Exception {
        // The query runs at subscription time against the statement bound above.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfSrtDownloadStatus = _cursor.getColumnIndexOrThrow("srtDownloadStatus");
          final int _cursorIndexOfVttDownloadStatus = _cursor.getColumnIndexOrThrow("vttDownloadStatus");
          final int _cursorIndexOfSrtPath = _cursor.getColumnIndexOrThrow("srtPath");
          final int _cursorIndexOfVttPath = _cursor.getColumnIndexOrThrow("vttPath");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("offlineVideoId");
          final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
          final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
          final int _cursorIndexOfLanguageCode = _cursor.getColumnIndexOrThrow("languageCode");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
          final int _cursorIndexOfLinkssrt = _cursor.getColumnIndexOrThrow("_linkssrt");
          final int _cursorIndexOfLinksvtt = _cursor.getColumnIndexOrThrow("_linksvtt");
          // The row count sizes the list up front. With no matching rows, the `Single` emits an
          // empty list rather than an error.
          final List<OfflineSubtitle> _result = new ArrayList<OfflineSubtitle>(_cursor.getCount());
          // The cursor starts before the first row, so `moveToNext` visits every row, including
          // the first.
          while(_cursor.moveToNext()) {
            final OfflineSubtitle _item;
            _item = new OfflineSubtitle();
            _item.setSrtDownloadStatus(_cursor.getInt(_cursorIndexOfSrtDownloadStatus));
            _item.setVttDownloadStatus(_cursor.getInt(_cursorIndexOfVttDownloadStatus));
            _item.setSrtPath(_cursor.getString(_cursorIndexOfSrtPath));
            _item.setVttPath(_cursor.getString(_cursorIndexOfVttPath));
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setVideoId(_cursor.getLong(_cursorIndexOfVideoId));
            _item.setLabel(_cursor.getString(_cursorIndexOfLabel));
            _item.setLanguage(_cursor.getString(_cursorIndexOfLanguage));
            _item.setLanguageCode(_cursor.getString(_cursorIndexOfLanguageCode));
            _item.setKind(_cursor.getString(_cursorIndexOfKind));
            final SubtitleLinks _tmpLinks;
            // The links are rebuilt by the same both-columns-NULL rule used in `get`.
            if (!(_cursor.isNull(_cursorIndexOfLinkssrt) && _cursor.isNull(_cursorIndexOfLinksvtt))) {
              _tmpLinks = new SubtitleLinks();
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfLinkssrt);
              _tmpLinks.setSrt(__linkTypeConverter.toLink(_tmp));
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfLinksvtt);
              _tmpLinks.setVtt(__linkTypeConverter.toLink(_tmp_1));
            }  else  {
              _tmpLinks = null;
            }
            _item.setLinks(_tmpLinks);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled statement once the callable is collected, as in `get`.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<OfflineSubtitle>> getQueuedSubtitles() {
    // Selects each row where either format's status equals 0. A row with srt status 0 and vtt
    // status 1 is included.
    final String _sql = "\n"
            + "        SELECT * FROM offline_subtitles\n"
            + "        WHERE srtDownloadStatus = 0\n"
            + "        OR vttDownloadStatus = 0";
    // The query has no parameters, so it is acquired with an argument count of 0 and nothing is
    // bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<OfflineSubtitle>>() {
      @Override
      public List<OfflineSubtitle> call() throws Exception {
        // Runs the status query afresh on every subscription, so the result reflects the statuses
        // at that moment.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfSrtDownloadStatus = _cursor.getColumnIndexOrThrow("srtDownloadStatus");
          final int _cursorIndexOfVttDownloadStatus = _cursor.getColumnIndexOrThrow("vttDownloadStatus");
          final int _cursorIndexOfSrtPath = _cursor.getColumnIndexOrThrow("srtPath");
          final int _cursorIndexOfVttPath = _cursor.getColumnIndexOrThrow("vttPath");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("offlineVideoId");
          final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
          final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
          final int _cursorIndexOfLanguageCode = _cursor.getColumnIndexOrThrow("languageCode");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
          final int _cursorIndexOfLinkssrt = _cursor.getColumnIndexOrThrow("_linkssrt");
          final int _cursorIndexOfLinksvtt = _cursor.getColumnIndexOrThrow("_linksvtt");
          // An empty table or no status-0 rows yields an empty list.
          final List<OfflineSubtitle> _result = new ArrayList<OfflineSubtitle>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OfflineSubtitle _item;
            _item = new OfflineSubtitle();
            _item.setSrtDownloadStatus(_cursor.getInt(_cursorIndexOfSrtDownloadStatus));
            _item.setVttDownloadStatus(_cursor.getInt(_cursorIndexOfVttDownloadStatus));
            _item.setSrtPath(_cursor.getString(_cursorIndexOfSrtPath));
            _item.setVttPath(_cursor.getString(_cursorIndexOfVttPath));
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setVideoId(_cursor.getLong(_cursorIndexOfVideoId));
            _item.setLabel(_cursor.getString(_cursorIndexOfLabel));
            _item.setLanguage(_cursor.getString(_cursorIndexOfLanguage));
            _item.setLanguageCode(_cursor.getString(_cursorIndexOfLanguageCode));
            _item.setKind(_cursor.getString(_cursorIndexOfKind));
            final SubtitleLinks _tmpLinks;
            // Link reconstruction follows the same rule as the other readers.
            if (!(_cursor.isNull(_cursorIndexOfLinkssrt) && _cursor.isNull(_cursorIndexOfLinksvtt))) {
              _tmpLinks = new SubtitleLinks();
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfLinkssrt);
              _tmpLinks.setSrt(__linkTypeConverter.toLink(_tmp));
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfLinksvtt);
              _tmpLinks.setVtt(__linkTypeConverter.toLink(_tmp_1));
            }  else  {
              _tmpLinks = null;
            }
            _item.setLinks(_tmpLinks);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled statement when the callable is collected.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<OfflineSubtitle>> incompleteDownloads() {
    // Selects rows missing at least one local file path. A row with `srtPath` set and `vttPath`
    // NULL is returned, while a row with both paths set is not.
    final String _sql = "SELECT * FROM offline_subtitles WHERE vttPath IS NULL OR srtPath IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<OfflineSubtitle>>() {
      @Override
      public List<OfflineSubtitle> call() throws Exception {
        // The path check runs when subscribed, not when this method is called.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfSrtDownloadStatus = _cursor.getColumnIndexOrThrow("srtDownloadStatus");
          final int _cursorIndexOfVttDownloadStatus = _cursor.getColumnIndexOrThrow("vttDownloadStatus");
          final int _cursorIndexOfSrtPath = _cursor.getColumnIndexOrThrow("srtPath");
          final int _cursorIndexOfVttPath = _cursor.getColumnIndexOrThrow("vttPath");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("offlineVideoId");
          final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
          final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
          final int _cursorIndexOfLanguageCode = _cursor.getColumnIndexOrThrow("languageCode");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
          final int _cursorIndexOfLinkssrt = _cursor.getColumnIndexOrThrow("_linkssrt");
          final int _cursorIndexOfLinksvtt = _cursor.getColumnIndexOrThrow("_linksvtt");
          // No matching rows gives an empty list.
          final List<OfflineSubtitle> _result = new ArrayList<OfflineSubtitle>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OfflineSubtitle _item;
            _item = new OfflineSubtitle();
            _item.setSrtDownloadStatus(_cursor.getInt(_cursorIndexOfSrtDownloadStatus));
            _item.setVttDownloadStatus(_cursor.getInt(_cursorIndexOfVttDownloadStatus));
            _item.setSrtPath(_cursor.getString(_cursorIndexOfSrtPath));
            _item.setVttPath(_cursor.getString(_cursorIndexOfVttPath));
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setVideoId(_cursor.getLong(_cursorIndexOfVideoId));
            _item.setLabel(_cursor.getString(_cursorIndexOfLabel));
            _item.setLanguage(_cursor.getString(_cursorIndexOfLanguage));
            _item.setLanguageCode(_cursor.getString(_cursorIndexOfLanguageCode));
            _item.setKind(_cursor.getString(_cursorIndexOfKind));
            final SubtitleLinks _tmpLinks;
            // Link reconstruction matches the other readers: both columns NULL means no links
            // object.
            if (!(_cursor.isNull(_cursorIndexOfLinkssrt) && _cursor.isNull(_cursorIndexOfLinksvtt))) {
              _tmpLinks = new SubtitleLinks();
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfLinkssrt);
              _tmpLinks.setSrt(__linkTypeConverter.toLink(_tmp));
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfLinksvtt);
              _tmpLinks.setVtt(__linkTypeConverter.toLink(_tmp_1));
            }  else  {
              _tmpLinks = null;
            }
            // The rebuilt links, or null, are attached before the item is added to the list.
            _item.setLinks(_tmpLinks);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement to Room once the callable is collected.
        _statement.release();
      }
    });
  }
}
