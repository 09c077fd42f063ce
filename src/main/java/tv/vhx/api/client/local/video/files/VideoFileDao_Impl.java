/*
 * Implements the video-file cache on Room by flattening each VideoFile into one row of
 * video_files. Its size is spread over the bytes and formatted columns and its links over self,
 * video, source and signature, and read rebuilds those objects from the same columns. Each write
 * runs in a database transaction that commits only when the statement finishes without throwing.
 * The two deletes each reuse one shared compiled statement, acquired before the transaction and
 * released after it. listByVideo binds its argument when called but queries only when the returned
 * Single is subscribed, and each row matching the videoId becomes one VideoFile, in cursor order.
 */
package tv.vhx.api.client.local.video.files;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import io.reactivex.Single;
import java.lang.Exception;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.List;
import java.util.concurrent.Callable;
import tv.vhx.api.models.DateTypeConverter;
import tv.vhx.api.models.LinkTypeConverter;
import tv.vhx.api.models.video.VideoFile;

@SuppressWarnings("unchecked")
public class VideoFileDao_Impl implements VideoFileDao {
  /**
   * Owns the connection: every write here begins and ends a transaction on it, and reads go
   * through its query method.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement set up in the constructor and binds each VideoFile to
   * it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVideoFile;

  /**
   * Turns Dates into epoch milliseconds on write and back into Dates on read; a null date becomes
   * a NULL column.
   */
  private final DateTypeConverter __dateTypeConverter = new DateTypeConverter();

  /**
   * Turns each Link into its href text for the link columns and back into a Link on read.
   */
  private final LinkTypeConverter __linkTypeConverter = new LinkTypeConverter();

  /**
   * Reusable compiled delete: acquire hands out the statement, and release must follow so later
   * calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByVideo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public VideoFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The fifteen placeholders follow the column order in createQuery, and bind fills them by the
    // same 1-based indexes, so a column change must be made in both places together.
    this.__insertionAdapterOfVideoFile = new EntityInsertionAdapter<VideoFile>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes save an upsert: SQLite removes any existing row that conflicts on a
        // unique key, such as the primary key, and inserts the new one, so saving the same file
        // twice leaves one row holding the newer values.
        return "INSERT OR REPLACE INTO `video_files`(`id`,`videoId`,`format`,`method`,`quality`,`mimeType`,`createdAt`,`updatedAt`,`codec`,`bytes`,`formatted`,`self`,`video`,`source`,`signature`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoFile value) {
        // id and videoId are bound as plain numbers; every other column is nullable and receives
        // an explicit NULL when its value is null.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVideoId());
        if (value.getFormat() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFormat());
        }
        if (value.getMethod() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMethod());
        }
        if (value.getQuality() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getQuality());
        }
        if (value.getMimeType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMimeType());
        }
        // A null createdAt converts to null and is stored as NULL; a Date 1500 ms after the epoch
        // is stored as 1500.
        final Long _tmp;
        _tmp = __dateTypeConverter.toLong(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __dateTypeConverter.toLong(value.getUpdatedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        if (value.getCodec() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCodec());
        }
        // The nested size object has no table of its own: its two fields become columns 10 and 11,
        // and a null size writes NULL into both.
        final VideoFile.FileSize _tmpSize = value.getSize();
        if(_tmpSize != null) {
          if (_tmpSize.getBytes() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindLong(10, _tmpSize.getBytes());
          }
          if (_tmpSize.getFormatted() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpSize.getFormatted());
          }
        } else {
          stmt.bindNull(10);
          stmt.bindNull(11);
        }
        // Links spread over columns 12 to 15 in the same way; self, video and source pass through
        // the link converter, so a Link whose href is null is stored as NULL, exactly like a
        // missing Link.
        final VideoFile.Links _tmpLinks = value.getLinks();
        if(_tmpLinks != null) {
          final String _tmp_2;
          _tmp_2 = __linkTypeConverter.toString(_tmpLinks.getSelf());
          if (_tmp_2 == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp_2);
          }
          final String _tmp_3;
          _tmp_3 = __linkTypeConverter.toString(_tmpLinks.getVideo());
          if (_tmp_3 == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmp_3);
          }
          final String _tmp_4;
          _tmp_4 = __linkTypeConverter.toString(_tmpLinks.getSource());
          if (_tmp_4 == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmp_4);
          }
          if (_tmpLinks.getSignature() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpLinks.getSignature());
          }
        } else {
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
        }
      }
    };
    this.__preparedStmtOfDeleteByVideo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video_files WHERE videoId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video_files";
        return _query;
      }
    };
  }

  @Override
  public void save(VideoFile... videoFiles) {
    // One transaction covers the whole vararg array. Either every file is written, or, if one
    // insert throws, setTransactionSuccessful is skipped and endTransaction rolls all of them
    // back; an empty array writes nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoFile.insert(videoFiles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByVideo(long videoId) {
    // The statement is acquired before the transaction and released in finally after the
    // transaction ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByVideo.acquire();
    __db.beginTransaction();
    try {
      // The only placeholder is the videoId; rows of other videos stay untouched, and matching no
      // rows is not an error.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, videoId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByVideo.release(_stmt);
    }
  }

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

  @Override
  public Single<List<VideoFile>> listByVideo(long videoId) {
    final String _sql = "SELECT * FROM video_files WHERE videoId = ?";
    // The pooled query object is bound here, when listByVideo is called, but nothing runs until
    // the Single is subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, videoId);
    // fromCallable runs call on each subscription, on the subscriber's thread, so every subscriber
    // gets a fresh read of the table; an exception thrown inside becomes the Single's error.
    return Single.fromCallable(new Callable<List<VideoFile>>() {
      @Override
      public List<VideoFile> call() throws Exception {
        // The cursor is closed in finally, whether the mapping succeeds or throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up by name once per query; a missing column throws and fails
          // the Single.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
          final int _cursorIndexOfFormat = _cursor.getColumnIndexOrThrow("format");
          final int _cursorIndexOfMethod = _cursor.getColumnIndexOrThrow("method");
          final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
          final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfCodec = _cursor.getColumnIndexOrThrow("codec");
          final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
          final int _cursorIndexOfFormatted = _cursor.getColumnIndexOrThrow("formatted");
          final int _cursorIndexOfSelf = _cursor.getColumnIndexOrThrow("self");
          final int _cursorIndexOfVideo = _cursor.getColumnIndexOrThrow("video");
          final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
          final int _cursorIndexOfSignature = _cursor.getColumnIndexOrThrow("signature");
          // The list is sized to the row count, so a video with no rows yields an empty list that
          // is not null.
          final java.util.List<tv.vhx.api.models.video.VideoFile> _result = new java.util.ArrayList<tv.vhx.api.models.video.VideoFile>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final tv.vhx.api.models.video.VideoFile _item;
            final tv.vhx.api.models.video.VideoFile.FileSize _tmpSize;
            // A FileSize is built only if at least one of bytes and formatted is non-NULL, so a
            // size saved with both fields null reads back as a null size rather than an empty
            // FileSize.
            if (! (_cursor.isNull(_cursorIndexOfBytes) && _cursor.isNull(_cursorIndexOfFormatted))) {
              _tmpSize = new tv.vhx.api.models.video.VideoFile.FileSize();
              final java.lang.Long _tmpBytes;
              // isNull is checked first because getLong returns 0 for NULL, which would turn an
              // unknown byte count into 0.
              if (_cursor.isNull(_cursorIndexOfBytes)) {
                _tmpBytes = null;
              } else {
                _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
              }
              _tmpSize.setBytes(_tmpBytes);
              final java.lang.String _tmpFormatted;
              // getString already returns null for a NULL column, so text fields need no isNull
              // check.
              _tmpFormatted = _cursor.getString(_cursorIndexOfFormatted);
              _tmpSize.setFormatted(_tmpFormatted);
            }  else  {
              _tmpSize = null;
            }
            final tv.vhx.api.models.video.VideoFile.Links _tmpLinks;
            // Links are rebuilt when any of the four columns is non-NULL, and each link column
            // then becomes a Link even when it is NULL. A file saved with only a source link
            // therefore reads back with self and video as Links whose href is null.
            if (! (_cursor.isNull(_cursorIndexOfSelf) && _cursor.isNull(_cursorIndexOfVideo) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfSignature))) {
              _tmpLinks = new tv.vhx.api.models.video.VideoFile.Links();
              final tv.vhx.api.models.Link _tmpSelf;
              final java.lang.String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSelf);
              _tmpSelf = __linkTypeConverter.toLink(_tmp);
              _tmpLinks.setSelf(_tmpSelf);
              final tv.vhx.api.models.Link _tmpVideo;
              final java.lang.String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfVideo);
              _tmpVideo = __linkTypeConverter.toLink(_tmp_1);
              _tmpLinks.setVideo(_tmpVideo);
              final tv.vhx.api.models.Link _tmpSource;
              final java.lang.String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfSource);
              _tmpSource = __linkTypeConverter.toLink(_tmp_2);
              _tmpLinks.setSource(_tmpSource);
              final java.lang.String _tmpSignature;
              _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
              _tmpLinks.setSignature(_tmpSignature);
            }  else  {
              _tmpLinks = null;
            }
            // The item is filled after its nested objects; id and videoId are primitives, so a
            // NULL in either column would read as 0.
            _item = new tv.vhx.api.models.video.VideoFile();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpVideoId;
            _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
            _item.setVideoId(_tmpVideoId);
            final java.lang.String _tmpFormat;
            _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            _item.setFormat(_tmpFormat);
            final java.lang.String _tmpMethod;
            _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
            _item.setMethod(_tmpMethod);
            final java.lang.String _tmpQuality;
            _tmpQuality = _cursor.getString(_cursorIndexOfQuality);
            _item.setQuality(_tmpQuality);
            final java.lang.String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            _item.setMimeType(_tmpMimeType);
            final java.util.Date _tmpCreatedAt;
            final java.lang.Long _tmp_3;
            // The same NULL guard as for bytes keeps a missing date null instead of turning it
            // into the epoch start.
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = __dateTypeConverter.toDate(_tmp_3);
            _item.setCreatedAt(_tmpCreatedAt);
            final java.util.Date _tmpUpdatedAt;
            final java.lang.Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = __dateTypeConverter.toDate(_tmp_4);
            _item.setUpdatedAt(_tmpUpdatedAt);
            final java.lang.String _tmpCodec;
            _tmpCodec = _cursor.getString(_cursorIndexOfCodec);
            _item.setCodec(_tmpCodec);
            _item.setSize(_tmpSize);
            _item.setLinks(_tmpLinks);
            _result.add(_item);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is returned only when this callable is garbage collected, so it stays
      // bound for repeated subscriptions to the same Single.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
