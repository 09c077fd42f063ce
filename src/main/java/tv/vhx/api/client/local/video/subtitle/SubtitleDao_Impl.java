/*
 * Stores and loads Subtitle rows in the subtitles table through a Room database, implementing
 * SubtitleDao. The constructor builds one insertion adapter and three shared delete statements,
 * all bound to the same database, and every write runs inside its own transaction. Each read walks
 * a cursor and rebuilds a Subtitle from its columns. On the way in and back, LinkTypeConverter
 * flattens the nested SubtitleLinks into the two columns _linkssrt and _linksvtt and restores it.
 * all() queries on the calling thread, while get and listByVideo bind their argument at once but
 * only query when their Single is subscribed.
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
import tv.vhx.api.models.video.subtitle.Subtitle;
import tv.vhx.api.models.video.subtitle.SubtitleLinks;

/**
 * Columns are filled by position and read by name, so any change to the table's columns must touch
 * the insert query, bind, and all three readers together.
 */
@SuppressWarnings("unchecked")
public class SubtitleDao_Impl implements SubtitleDao {
  /**
   * Database that owns every statement and cursor used here; its beginTransaction and
   * endTransaction bracket each write.
   */
  private final RoomDatabase __db;

  /**
   * Raw-typed adapter for Subtitle built in the constructor and shared by both save overloads.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSubtitle;

  /**
   * One converter instance turns each link into a string for binding and each stored string back
   * into a link for reading.
   */
  private final LinkTypeConverter __linkTypeConverter = new LinkTypeConverter();

  /**
   * Statement holders are reused between calls: each caller acquires one, binds it and must
   * release it, which the methods below do in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByVideo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds the adapter and statement holders up front; none of them touches the table until one of
   * the methods below uses it.
   */
  public SubtitleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSubtitle = new EntityInsertionAdapter<Subtitle>(__db) {
      @Override
      public String createQuery() {
        // nullif sends an id of 0 as SQL NULL instead of 0, e.g. getId() 0 binds NULL while 7
        // binds 7; OR REPLACE makes a row that clashes on a unique key overwrite the stored one
        // instead of failing.
        return "INSERT OR REPLACE INTO `subtitles`(`id`,`videoId`,`label`,`language`,`languageCode`,`kind`,`_linkssrt`,`_linksvtt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Subtitle value) {
        // Parameter indexes 1 to 8 follow the column order in the query above; id and videoId are
        // primitives and always bound, while each string column becomes NULL when its getter
        // returns null.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVideoId());
        if (value.getLabel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLabel());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLanguage());
        }
        if (value.getLanguageCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLanguageCode());
        }
        if (value.getKind() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getKind());
        }
        // Links are spread over two columns: srt goes into parameter 7 and vtt into 8, each after
        // conversion by toString, and a null result stores NULL.
        final SubtitleLinks _tmpLinks = value.getLinks();
        if (_tmpLinks != null) {
          final String _tmp;
          _tmp = __linkTypeConverter.toString(_tmpLinks.getSrt());
          if (_tmp == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmp);
          }
          final String _tmp_1;
          _tmp_1 = __linkTypeConverter.toString(_tmpLinks.getVtt());
          if (_tmp_1 == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmp_1);
          }
        } else {
          // With no links object at all, both link columns are NULL, which the readers below turn
          // back into a null links field.
          stmt.bindNull(7);
          stmt.bindNull(8);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM subtitles WHERE id = ?";
        return query;
      }
    };
    this.__preparedStmtOfDeleteByVideo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM subtitles WHERE videoId = ?";
        return query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM subtitles";
        return query;
      }
    };
  }

  /**
   * Wraps the insert so that if it throws, setTransactionSuccessful is skipped and endTransaction
   * rolls the write back.
   */
  @Override
  public void save(Subtitle subtitle) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSubtitle.insert(subtitle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All items of the array are inserted in one transaction, so a failure on any of them rolls back
   * the whole batch; an empty array inserts nothing.
   */
  @Override
  public void save(Subtitle... subtitles) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSubtitle.insert(subtitles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose id matches; when no row matches, nothing is deleted and no error is
   * raised.
   */
  @Override
  public void delete(long id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement is handed back even when binding or
      // executing throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Drops every subtitle stored for the given video in one statement.
   */
  @Override
  public void deleteByVideo(long videoId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByVideo.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, videoId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByVideo.release(_stmt);
    }
  }

  /**
   * Takes no arguments, so nothing is bound before the delete runs.
   */
  @Override
  public void deleteAll() {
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

  /**
   * Runs the query right away on the calling thread and returns an empty list for an empty table.
   */
  @Override
  public List<Subtitle> all() {
    final String _sql = "SELECT * from subtitles";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a name is absent from the result.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final int _cursorIndexOfLanguageCode = _cursor.getColumnIndexOrThrow("languageCode");
      final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
      final int _cursorIndexOfLinks = _cursor.getColumnIndexOrThrow("_linkssrt");
      final int _cursorIndexOfLinks_1 = _cursor.getColumnIndexOrThrow("_linksvtt");
      // The list is sized from the cursor's row count, so it does not grow while the rows are
      // added.
      final List<Subtitle> _result = new ArrayList<Subtitle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Subtitle _item;
        final SubtitleLinks _tmpLinks;
        // A links object is built whenever at least one link column holds a value, e.g. srt stored
        // and vtt NULL gives links whose vtt comes from toLink(null); only two NULL columns give
        // null links, so links whose two converted strings were both null on save come back as
        // null.
        if (!(_cursor.isNull(_cursorIndexOfLinks) && _cursor.isNull(_cursorIndexOfLinks_1))) {
          _tmpLinks = new SubtitleLinks();
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfLinks);
          _tmpLinks.setSrt(__linkTypeConverter.toLink(_tmp));
          final String _tmp_1;
          _tmp_1 = _cursor.getString(_cursorIndexOfLinks_1);
          _tmpLinks.setVtt(__linkTypeConverter.toLink(_tmp_1));
        }  else  {
          _tmpLinks = null;
        }
        _item = new Subtitle();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpVideoId;
        _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
        _item.setVideoId(_tmpVideoId);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _item.setLabel(_tmpLabel);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item.setLanguage(_tmpLanguage);
        final String _tmpLanguageCode;
        _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
        _item.setLanguageCode(_tmpLanguageCode);
        final String _tmpKind;
        _tmpKind = _cursor.getString(_cursorIndexOfKind);
        _item.setKind(_tmpKind);
        _item.setLinks(_tmpLinks);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even when a column lookup
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The id is bound now, but nothing is read until the Single is subscribed; each subscription
   * runs the query again on the thread that subscribes.
   */
  @Override
  public Single<Subtitle> get(long id) {
    final String _sql = "SELECT * FROM subtitles WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return Single.fromCallable(new Callable<Subtitle>() {
      @Override
      public Subtitle call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
          final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
          final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
          final int _cursorIndexOfLanguageCode = _cursor.getColumnIndexOrThrow("languageCode");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
          final int _cursorIndexOfLinks = _cursor.getColumnIndexOrThrow("_linkssrt");
          final int _cursorIndexOfLinks_1 = _cursor.getColumnIndexOrThrow("_linksvtt");
          final Subtitle _result;
          // Only the first row is mapped; with no row the result stays null.
          if(_cursor.moveToFirst()) {
            final SubtitleLinks _tmpLinks;
            if (!(_cursor.isNull(_cursorIndexOfLinks) && _cursor.isNull(_cursorIndexOfLinks_1))) {
              _tmpLinks = new SubtitleLinks();
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfLinks);
              _tmpLinks.setSrt(__linkTypeConverter.toLink(_tmp));
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfLinks_1);
              _tmpLinks.setVtt(__linkTypeConverter.toLink(_tmp_1));
            }  else  {
              _tmpLinks = null;
            }
            _result = new Subtitle();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final long _tmpVideoId;
            _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
            _result.setVideoId(_tmpVideoId);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            _result.setLabel(_tmpLabel);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            _result.setLanguage(_tmpLanguage);
            final String _tmpLanguageCode;
            _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
            _result.setLanguageCode(_tmpLanguageCode);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            _result.setKind(_tmpKind);
            _result.setLinks(_tmpLinks);
          } else {
            _result = null;
          }
          // A missing id is reported as EmptyResultSetException, which reaches the subscriber as
          // the Single's error rather than as a null value.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is released only when the callable is garbage collected, so it stays
      // usable for repeated subscriptions.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * As in get, the query waits for subscription, but when no rows match, the Single yields an
   * empty list instead of an error.
   */
  @Override
  public Single<List<Subtitle>> listByVideo(long videoId) {
    final String _sql = "SELECT * FROM subtitles WHERE videoId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, videoId);
    return Single.fromCallable(new Callable<List<Subtitle>>() {
      @Override
      public List<Subtitle> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
          final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
          final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
          final int _cursorIndexOfLanguageCode = _cursor.getColumnIndexOrThrow("languageCode");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
          final int _cursorIndexOfLinks = _cursor.getColumnIndexOrThrow("_linkssrt");
          final int _cursorIndexOfLinks_1 = _cursor.getColumnIndexOrThrow("_linksvtt");
          final List<Subtitle> _result = new ArrayList<Subtitle>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Subtitle _item;
            final SubtitleLinks _tmpLinks;
            if (!(_cursor.isNull(_cursorIndexOfLinks) && _cursor.isNull(_cursorIndexOfLinks_1))) {
              _tmpLinks = new SubtitleLinks();
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfLinks);
              _tmpLinks.setSrt(__linkTypeConverter.toLink(_tmp));
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfLinks_1);
              _tmpLinks.setVtt(__linkTypeConverter.toLink(_tmp_1));
            }  else  {
              _tmpLinks = null;
            }
            _item = new Subtitle();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpVideoId;
            _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
            _item.setVideoId(_tmpVideoId);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            _item.setLabel(_tmpLabel);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            _item.setLanguage(_tmpLanguage);
            final String _tmpLanguageCode;
            _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
            _item.setLanguageCode(_tmpLanguageCode);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            _item.setKind(_tmpKind);
            _item.setLinks(_tmpLinks);
            _result.add(_item);
          }
          // Only the cursor is closed here; the query itself is kept for later subscriptions and
          // released in finalize below.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
