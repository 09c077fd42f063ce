/*
 * Stores, updates, deletes and reads OfflineVideo rows in the offline_videos table of a Room
 * database, copying each of the 23 fields between an OfflineVideo object and one SQLite column.
 * Writes run at once on the caller's thread, each inside its own database transaction, while reads
 * return RxJava Maybe or Single values that run the query only when subscribed and again on each
 * later subscription. The insert and update SQL fix the column order that the bind methods fill by
 * index 1 to 23, so a column added to one place must be added at the same position in the others
 * and in each read. The two type converter fields are shared by binding and reading, so reason and
 * status are stored as integers and read back through the same mapping.
 */
package tv.vhx.api.client.local.video;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import io.reactivex.Maybe;
import io.reactivex.Single;
import java.lang.Exception;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.List;
import java.util.concurrent.Callable;
import tv.vhx.api.models.DownloadStatusReasonTypeConverter;
import tv.vhx.api.models.DownloadStatusTypeConverter;
import tv.vhx.api.models.video.OfflineVideo;

/**
 * The adapter and statement fields are held as raw types, which is why the unchecked warnings are
 * silenced for the whole class.
 */
@SuppressWarnings("unchecked")
public class OfflineVideoDao_Impl implements OfflineVideoDao {
  /**
   * Every statement, transaction and cursor in this class goes through this one database handle,
   * passed in by the constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement used by save; bind below fills its 23 parameters from an
   * OfflineVideo.
   */
  private final EntityInsertionAdapter __insertionAdapterOfOfflineVideo;

  private final DownloadStatusReasonTypeConverter __downloadStatusReasonTypeConverter = new DownloadStatusReasonTypeConverter();

  private final DownloadStatusTypeConverter __downloadStatusTypeConverter = new DownloadStatusTypeConverter();

  /**
   * Holds the UPDATE statement used by update; it fills the same 23 columns plus a 24th parameter
   * for the row's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfOfflineVideo;

  /**
   * A reusable DELETE-by-id statement; delete binds its single parameter each time it acquires it
   * and releases it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * A reusable DELETE of every row in the table, taking no parameters.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds every write statement object up front; each one compiles the SQL returned by its
   * createQuery when it is first acquired, not here.
   */
  public OfflineVideoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineVideo = new EntityInsertionAdapter<OfflineVideo>(__db) {
      @Override
      public String createQuery() {
        // Column order here is the contract for bind: the n-th column name matches parameter n, so
        // id is 1, downloadOrder is 21, reason is 22 and status is 23. OR REPLACE turns a clash on
        // a unique key into a swap of the stored row for the new one instead of an error.
        return "INSERT OR REPLACE INTO `offline_videos`(`id`,`path`,`format`,`quality`,`mimeType`,`videoTitle`,`duration`,`currentBytes`,`totalBytes`,`thumbnailUrl`,`downloadId`,`licenseUrl`,`assetId`,`merchant`,`offlineLicenseId`,`qualitySelfUrl`,`method`,`codec`,`drmExpirationDate`,`parentName`,`downloadOrder`,`reason`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineVideo value) {
        // Primitive long fields are bound directly since they can't be null; index 1 is the id
        // that the REPLACE clash is judged on.
        stmt.bindLong(1, value.getId());
        // Android's bindString and bindBlob reject a null value, so each nullable reference field
        // is checked first and stored as SQL NULL when absent; the read methods turn that NULL
        // back into null through getString or getBlob.
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        if (value.getFormat() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFormat());
        }
        if (value.getQuality() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getQuality());
        }
        if (value.getMimeType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMimeType());
        }
        if (value.getVideoTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVideoTitle());
        }
        // duration, currentBytes and totalBytes are longs on the model, so they are always written
        // as numbers, never NULL.
        stmt.bindLong(7, value.getDuration());
        stmt.bindLong(8, value.getCurrentBytes());
        stmt.bindLong(9, value.getTotalBytes());
        if (value.getThumbnailUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getThumbnailUrl());
        }
        // downloadId is a plain long and is the value getByDownloadId later searches on.
        stmt.bindLong(11, value.getDownloadId());
        if (value.getLicenseUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLicenseUrl());
        }
        if (value.getAssetId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAssetId());
        }
        if (value.getMerchant() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getMerchant());
        }
        // offlineLicenseId is the only byte array on the model, so it goes in as a BLOB rather
        // than text, and is read back with getBlob.
        if (value.getOfflineLicenseId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindBlob(15, value.getOfflineLicenseId());
        }
        if (value.getQualitySelfUrl() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getQualitySelfUrl());
        }
        if (value.getMethod() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMethod());
        }
        if (value.getCodec() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCodec());
        }
        // drmExpirationDate is stored as a raw long; no conversion is applied on the way in or
        // out.
        stmt.bindLong(19, value.getDrmExpirationDate());
        if (value.getParentName() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getParentName());
        }
        // downloadOrder is the sort key for incomplete and all, which list rows in ascending order
        // of this value.
        stmt.bindLong(21, value.getDownloadOrder());
        final int _tmp;
        _tmp = __downloadStatusReasonTypeConverter.toInt(value.getReason());
        stmt.bindLong(22, _tmp);
        final int _tmp_1;
        // Status is stored as its converter int in column 23; a caller of incomplete must pass
        // this same int form of the completed status for the filter to match.
        _tmp_1 = __downloadStatusTypeConverter.toInt(value.getStatus());
        stmt.bindLong(23, _tmp_1);
      }
    };
    this.__updateAdapterOfOfflineVideo = new EntityDeletionOrUpdateAdapter<OfflineVideo>(__db) {
      @Override
      public String createQuery() {
        // SET lists the same 23 columns in the same order as the insert, and WHERE id = ? is the
        // 24th parameter; OR ABORT makes a unique-key clash fail the statement with an exception
        // instead of replacing another row.
        return "UPDATE OR ABORT `offline_videos` SET `id` = ?,`path` = ?,`format` = ?,`quality` = ?,`mimeType` = ?,`videoTitle` = ?,`duration` = ?,`currentBytes` = ?,`totalBytes` = ?,`thumbnailUrl` = ?,`downloadId` = ?,`licenseUrl` = ?,`assetId` = ?,`merchant` = ?,`offlineLicenseId` = ?,`qualitySelfUrl` = ?,`method` = ?,`codec` = ?,`drmExpirationDate` = ?,`parentName` = ?,`downloadOrder` = ?,`reason` = ?,`status` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineVideo value) {
        // Parameters 1 to 23 are bound exactly as in the insert adapter above, including the same
        // null checks, so a field change must be made in both bind methods.
        stmt.bindLong(1, value.getId());
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        if (value.getFormat() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFormat());
        }
        if (value.getQuality() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getQuality());
        }
        if (value.getMimeType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMimeType());
        }
        if (value.getVideoTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVideoTitle());
        }
        stmt.bindLong(7, value.getDuration());
        stmt.bindLong(8, value.getCurrentBytes());
        stmt.bindLong(9, value.getTotalBytes());
        if (value.getThumbnailUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getThumbnailUrl());
        }
        stmt.bindLong(11, value.getDownloadId());
        if (value.getLicenseUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLicenseUrl());
        }
        if (value.getAssetId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAssetId());
        }
        if (value.getMerchant() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getMerchant());
        }
        // Same BLOB handling for offlineLicenseId as on insert; a null array writes NULL and
        // clears any stored value.
        if (value.getOfflineLicenseId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindBlob(15, value.getOfflineLicenseId());
        }
        if (value.getQualitySelfUrl() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getQualitySelfUrl());
        }
        if (value.getMethod() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMethod());
        }
        if (value.getCodec() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCodec());
        }
        stmt.bindLong(19, value.getDrmExpirationDate());
        if (value.getParentName() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getParentName());
        }
        stmt.bindLong(21, value.getDownloadOrder());
        // Reason and status go through the same converter instances as the insert, so an update
        // and a save store identical integers for the same object.
        final int _tmp;
        _tmp = __downloadStatusReasonTypeConverter.toInt(value.getReason());
        stmt.bindLong(22, _tmp);
        final int _tmp_1;
        _tmp_1 = __downloadStatusTypeConverter.toInt(value.getStatus());
        stmt.bindLong(23, _tmp_1);
        // The 24th parameter repeats the object's own id to pick the row, so update can't change a
        // stored id: for an object with id 7 the SQL is SET id = 7 ... WHERE id = 7. An object
        // whose id is not stored matches no row and changes nothing.
        stmt.bindLong(24, value.getId());
      }
    };
    // Single placeholder is the video id, bound by delete each time it acquires the statement.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM offline_videos WHERE id = ?";
        return _query;
      }
    };
    // No placeholders, so deleteAll executes it without binding anything.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM offline_videos";
        return _query;
      }
    };
  }

  /**
   * Runs the insert inside a transaction; if the insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls the change back, while the exception still reaches the
   * caller.
   */
  @Override
  public void save(OfflineVideo offlineVideo) {
    __db.beginTransaction();
    try {
      // insert binds the object through the adapter's bind method and executes the INSERT OR
      // REPLACE.
      __insertionAdapterOfOfflineVideo.insert(offlineVideo);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is closed on both success and failure;
      // leaving it open would block later writes on this connection.
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as save; handle binds the object and executes the UPDATE, and the
   * count of changed rows it returns is discarded, so a missing row is not reported.
   */
  @Override
  public void update(OfflineVideo offlineVideo) {
    __db.beginTransaction();
    try {
      __updateAdapterOfOfflineVideo.handle(offlineVideo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The shared statement is acquired before the transaction starts and released only after it
   * ends, so it stays bound to this call for the whole write.
   */
  @Override
  public void delete(long videoId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The one parameter is the id compared in the WHERE clause; an id with no row deletes
      // nothing and raises no error.
      _stmt.bindLong(_argIndex, videoId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release is in finally so the shared statement is returned for reuse even when the delete
      // throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Empties the table in one statement inside a transaction, following the same acquire, run,
   * commit and release order as delete.
   */
  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Nothing is bound because the statement has no parameters; on an already empty table it
      // simply changes no rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, as in delete, so the statement can be acquired again by the
      // next call.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * The query object is acquired and bound now, on the caller's thread, but the database is only
   * read inside call, once per subscription; resubscribing reads fresh data with the same bound
   * id.
   */
  @Override
  public Maybe<OfflineVideo> get(long videoId) {
    final String _sql = "SELECT * FROM offline_videos WHERE id = ?";
    // RoomSQLiteQuery.acquire takes a pooled query object sized for one argument; it is handed
    // back to the pool in finalize, not at the end of call, so the same Maybe can run it again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, videoId);
    return Maybe.fromCallable(new Callable<OfflineVideo>() {
      @Override
      public OfflineVideo call() throws Exception {
        // Runs on whatever thread subscribes, so the subscriber's scheduler decides where the disk
        // read happens.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up once by name before any row is read;
          // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks one of these
          // columns, which fails the Maybe with that error.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfFormat = _cursor.getColumnIndexOrThrow("format");
          final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
          final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
          final int _cursorIndexOfVideoTitle = _cursor.getColumnIndexOrThrow("videoTitle");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfCurrentBytes = _cursor.getColumnIndexOrThrow("currentBytes");
          final int _cursorIndexOfTotalBytes = _cursor.getColumnIndexOrThrow("totalBytes");
          final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnailUrl");
          final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
          final int _cursorIndexOfLicenseUrl = _cursor.getColumnIndexOrThrow("licenseUrl");
          final int _cursorIndexOfAssetId = _cursor.getColumnIndexOrThrow("assetId");
          final int _cursorIndexOfMerchant = _cursor.getColumnIndexOrThrow("merchant");
          final int _cursorIndexOfOfflineLicenseId = _cursor.getColumnIndexOrThrow("offlineLicenseId");
          final int _cursorIndexOfQualitySelfUrl = _cursor.getColumnIndexOrThrow("qualitySelfUrl");
          final int _cursorIndexOfMethod = _cursor.getColumnIndexOrThrow("method");
          final int _cursorIndexOfCodec = _cursor.getColumnIndexOrThrow("codec");
          final int _cursorIndexOfDrmExpirationDate = _cursor.getColumnIndexOrThrow("drmExpirationDate");
          final int _cursorIndexOfParentName = _cursor.getColumnIndexOrThrow("parentName");
          final int _cursorIndexOfDownloadOrder = _cursor.getColumnIndexOrThrow("downloadOrder");
          final int _cursorIndexOfReason = _cursor.getColumnIndexOrThrow("reason");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final tv.vhx.api.models.video.OfflineVideo _result;
          // Only the first row is mapped; any further rows for the same id would be ignored. An
          // empty cursor skips straight to the null branch.
          if(_cursor.moveToFirst()) {
            _result = new tv.vhx.api.models.video.OfflineVideo();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final java.lang.String _tmpPath;
            // getString yields null for a NULL column, so a field that was saved as null comes
            // back as null on the rebuilt object.
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            _result.setPath(_tmpPath);
            final java.lang.String _tmpFormat;
            _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            _result.setFormat(_tmpFormat);
            final java.lang.String _tmpQuality;
            _tmpQuality = _cursor.getString(_cursorIndexOfQuality);
            _result.setQuality(_tmpQuality);
            final java.lang.String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            _result.setMimeType(_tmpMimeType);
            final java.lang.String _tmpVideoTitle;
            _tmpVideoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
            _result.setVideoTitle(_tmpVideoTitle);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _result.setDuration(_tmpDuration);
            final long _tmpCurrentBytes;
            _tmpCurrentBytes = _cursor.getLong(_cursorIndexOfCurrentBytes);
            _result.setCurrentBytes(_tmpCurrentBytes);
            final long _tmpTotalBytes;
            _tmpTotalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
            _result.setTotalBytes(_tmpTotalBytes);
            final java.lang.String _tmpThumbnailUrl;
            _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
            _result.setThumbnailUrl(_tmpThumbnailUrl);
            final long _tmpDownloadId;
            _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
            _result.setDownloadId(_tmpDownloadId);
            final java.lang.String _tmpLicenseUrl;
            _tmpLicenseUrl = _cursor.getString(_cursorIndexOfLicenseUrl);
            _result.setLicenseUrl(_tmpLicenseUrl);
            final java.lang.String _tmpAssetId;
            _tmpAssetId = _cursor.getString(_cursorIndexOfAssetId);
            _result.setAssetId(_tmpAssetId);
            final java.lang.String _tmpMerchant;
            _tmpMerchant = _cursor.getString(_cursorIndexOfMerchant);
            _result.setMerchant(_tmpMerchant);
            final byte[] _tmpOfflineLicenseId;
            // offlineLicenseId is read back as the byte array that was bound as a BLOB, or null if
            // NULL was stored.
            _tmpOfflineLicenseId = _cursor.getBlob(_cursorIndexOfOfflineLicenseId);
            _result.setOfflineLicenseId(_tmpOfflineLicenseId);
            final java.lang.String _tmpQualitySelfUrl;
            _tmpQualitySelfUrl = _cursor.getString(_cursorIndexOfQualitySelfUrl);
            _result.setQualitySelfUrl(_tmpQualitySelfUrl);
            final java.lang.String _tmpMethod;
            _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
            _result.setMethod(_tmpMethod);
            final java.lang.String _tmpCodec;
            _tmpCodec = _cursor.getString(_cursorIndexOfCodec);
            _result.setCodec(_tmpCodec);
            final long _tmpDrmExpirationDate;
            _tmpDrmExpirationDate = _cursor.getLong(_cursorIndexOfDrmExpirationDate);
            _result.setDrmExpirationDate(_tmpDrmExpirationDate);
            final java.lang.String _tmpParentName;
            _tmpParentName = _cursor.getString(_cursorIndexOfParentName);
            _result.setParentName(_tmpParentName);
            final long _tmpDownloadOrder;
            _tmpDownloadOrder = _cursor.getLong(_cursorIndexOfDownloadOrder);
            _result.setDownloadOrder(_tmpDownloadOrder);
            final tv.vhx.api.models.video.DownloadStatus.Reason _tmpReason;
            final int _tmp;
            // The stored reason int is turned back into the enum by the same converter used when
            // binding, making this the inverse of the write step.
            _tmp = _cursor.getInt(_cursorIndexOfReason);
            _tmpReason = __downloadStatusReasonTypeConverter.toDownloadStatusReason(_tmp);
            _result.setReason(_tmpReason);
            final tv.vhx.api.models.video.DownloadStatus _tmpStatus;
            final int _tmp_1;
            // Status is read from its int column and rebuilt through the shared status converter.
            _tmp_1 = _cursor.getInt(_cursorIndexOfStatus);
            _tmpStatus = __downloadStatusTypeConverter.toDownloadStatus(_tmp_1);
            _result.setStatus(_tmpStatus);
          } else {
            // Returning null from the callable makes Maybe.fromCallable complete without a value
            // instead of emitting one.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed in finally so it is freed even when a column lookup or conversion
          // throws; the query object itself stays open for later subscriptions.
          _cursor.close();
        }
      }

      // Releases the pooled query only when this callable is garbage collected, after the Maybe is
      // no longer referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same pattern as get, but the search is on downloadId and the result is a Single, which has no
   * empty case, so a missing row has to become an error.
   */
  @Override
  public Single<OfflineVideo> getByDownloadId(long downloadId) {
    final String _sql = "SELECT * FROM offline_videos WHERE downloadId = ?";
    // One argument slot, filled with the download id and kept for every subscription.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, downloadId);
    return Single.fromCallable(new Callable<OfflineVideo>() {
      @Override
      public OfflineVideo call() throws Exception {
        // Each subscription opens a new cursor on the bound query and closes it before returning.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfFormat = _cursor.getColumnIndexOrThrow("format");
          final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
          final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
          final int _cursorIndexOfVideoTitle = _cursor.getColumnIndexOrThrow("videoTitle");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfCurrentBytes = _cursor.getColumnIndexOrThrow("currentBytes");
          final int _cursorIndexOfTotalBytes = _cursor.getColumnIndexOrThrow("totalBytes");
          final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnailUrl");
          final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
          final int _cursorIndexOfLicenseUrl = _cursor.getColumnIndexOrThrow("licenseUrl");
          final int _cursorIndexOfAssetId = _cursor.getColumnIndexOrThrow("assetId");
          final int _cursorIndexOfMerchant = _cursor.getColumnIndexOrThrow("merchant");
          final int _cursorIndexOfOfflineLicenseId = _cursor.getColumnIndexOrThrow("offlineLicenseId");
          final int _cursorIndexOfQualitySelfUrl = _cursor.getColumnIndexOrThrow("qualitySelfUrl");
          final int _cursorIndexOfMethod = _cursor.getColumnIndexOrThrow("method");
          final int _cursorIndexOfCodec = _cursor.getColumnIndexOrThrow("codec");
          final int _cursorIndexOfDrmExpirationDate = _cursor.getColumnIndexOrThrow("drmExpirationDate");
          final int _cursorIndexOfParentName = _cursor.getColumnIndexOrThrow("parentName");
          final int _cursorIndexOfDownloadOrder = _cursor.getColumnIndexOrThrow("downloadOrder");
          final int _cursorIndexOfReason = _cursor.getColumnIndexOrThrow("reason");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final tv.vhx.api.models.video.OfflineVideo _result;
          // Only the first matching row is used; with no ORDER BY in the query, if several videos
          // share a download id, which one comes back depends on SQLite's row order.
          if(_cursor.moveToFirst()) {
            _result = new tv.vhx.api.models.video.OfflineVideo();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final java.lang.String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            _result.setPath(_tmpPath);
            final java.lang.String _tmpFormat;
            _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            _result.setFormat(_tmpFormat);
            final java.lang.String _tmpQuality;
            _tmpQuality = _cursor.getString(_cursorIndexOfQuality);
            _result.setQuality(_tmpQuality);
            final java.lang.String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            _result.setMimeType(_tmpMimeType);
            final java.lang.String _tmpVideoTitle;
            _tmpVideoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
            _result.setVideoTitle(_tmpVideoTitle);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _result.setDuration(_tmpDuration);
            final long _tmpCurrentBytes;
            _tmpCurrentBytes = _cursor.getLong(_cursorIndexOfCurrentBytes);
            _result.setCurrentBytes(_tmpCurrentBytes);
            final long _tmpTotalBytes;
            _tmpTotalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
            _result.setTotalBytes(_tmpTotalBytes);
            final java.lang.String _tmpThumbnailUrl;
            _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
            _result.setThumbnailUrl(_tmpThumbnailUrl);
            final long _tmpDownloadId;
            // downloadId is read back into the object, so the returned video carries the same id
            // that was searched for.
            _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
            _result.setDownloadId(_tmpDownloadId);
            final java.lang.String _tmpLicenseUrl;
            _tmpLicenseUrl = _cursor.getString(_cursorIndexOfLicenseUrl);
            _result.setLicenseUrl(_tmpLicenseUrl);
            final java.lang.String _tmpAssetId;
            _tmpAssetId = _cursor.getString(_cursorIndexOfAssetId);
            _result.setAssetId(_tmpAssetId);
            final java.lang.String _tmpMerchant;
            _tmpMerchant = _cursor.getString(_cursorIndexOfMerchant);
            _result.setMerchant(_tmpMerchant);
            final byte[] _tmpOfflineLicenseId;
            _tmpOfflineLicenseId = _cursor.getBlob(_cursorIndexOfOfflineLicenseId);
            _result.setOfflineLicenseId(_tmpOfflineLicenseId);
            final java.lang.String _tmpQualitySelfUrl;
            _tmpQualitySelfUrl = _cursor.getString(_cursorIndexOfQualitySelfUrl);
            _result.setQualitySelfUrl(_tmpQualitySelfUrl);
            final java.lang.String _tmpMethod;
            _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
            _result.setMethod(_tmpMethod);
            final java.lang.String _tmpCodec;
            _tmpCodec = _cursor.getString(_cursorIndexOfCodec);
            _result.setCodec(_tmpCodec);
            final long _tmpDrmExpirationDate;
            _tmpDrmExpirationDate = _cursor.getLong(_cursorIndexOfDrmExpirationDate);
            _result.setDrmExpirationDate(_tmpDrmExpirationDate);
            final java.lang.String _tmpParentName;
            _tmpParentName = _cursor.getString(_cursorIndexOfParentName);
            _result.setParentName(_tmpParentName);
            final long _tmpDownloadOrder;
            _tmpDownloadOrder = _cursor.getLong(_cursorIndexOfDownloadOrder);
            _result.setDownloadOrder(_tmpDownloadOrder);
            final tv.vhx.api.models.video.DownloadStatus.Reason _tmpReason;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfReason);
            _tmpReason = __downloadStatusReasonTypeConverter.toDownloadStatusReason(_tmp);
            _result.setReason(_tmpReason);
            final tv.vhx.api.models.video.DownloadStatus _tmpStatus;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfStatus);
            _tmpStatus = __downloadStatusTypeConverter.toDownloadStatus(_tmp_1);
            _result.setStatus(_tmpStatus);
          } else {
            // No matching row leaves the result null, which the check below turns into an error.
            _result = null;
          }
          if(_result == null) {
            // The message carries the query text with its placeholder, for example "Query returned
            // empty result set: SELECT * FROM offline_videos WHERE downloadId = ?", not the bound
            // value; the Single fails with this exception.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closed in finally, as in get, so a failed lookup or the empty-result exception still
          // frees the cursor.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Same deferred release as get: the pooled query goes back only once the callable is
        // collected.
        _statement.release();
      }
    });
  }

  /**
   * Returns every row whose stored status int differs from the given one, in ascending
   * downloadOrder. For example, with completedStatus 5, rows stored with status 0 and 2 are listed
   * and a row with status 5 is left out.
   */
  @Override
  public Single<List<OfflineVideo>> incomplete(int completedStatus) {
    final String _sql = "SELECT * FROM offline_videos WHERE status != ? ORDER BY downloadOrder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to a long for binding; SQLite compares it with the integer
    // stored by the status converter.
    _statement.bindLong(_argIndex, completedStatus);
    return Single.fromCallable(new Callable<List<OfflineVideo>>() {
      @Override
      public List<OfflineVideo> call() throws Exception {
        // Cursor rows already arrive sorted by downloadOrder, so no sorting happens in Java.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfFormat = _cursor.getColumnIndexOrThrow("format");
          final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
          final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
          final int _cursorIndexOfVideoTitle = _cursor.getColumnIndexOrThrow("videoTitle");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfCurrentBytes = _cursor.getColumnIndexOrThrow("currentBytes");
          final int _cursorIndexOfTotalBytes = _cursor.getColumnIndexOrThrow("totalBytes");
          final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnailUrl");
          final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
          final int _cursorIndexOfLicenseUrl = _cursor.getColumnIndexOrThrow("licenseUrl");
          final int _cursorIndexOfAssetId = _cursor.getColumnIndexOrThrow("assetId");
          final int _cursorIndexOfMerchant = _cursor.getColumnIndexOrThrow("merchant");
          final int _cursorIndexOfOfflineLicenseId = _cursor.getColumnIndexOrThrow("offlineLicenseId");
          final int _cursorIndexOfQualitySelfUrl = _cursor.getColumnIndexOrThrow("qualitySelfUrl");
          final int _cursorIndexOfMethod = _cursor.getColumnIndexOrThrow("method");
          final int _cursorIndexOfCodec = _cursor.getColumnIndexOrThrow("codec");
          final int _cursorIndexOfDrmExpirationDate = _cursor.getColumnIndexOrThrow("drmExpirationDate");
          final int _cursorIndexOfParentName = _cursor.getColumnIndexOrThrow("parentName");
          final int _cursorIndexOfDownloadOrder = _cursor.getColumnIndexOrThrow("downloadOrder");
          final int _cursorIndexOfReason = _cursor.getColumnIndexOrThrow("reason");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          // The list is presized to the cursor's row count, so adding every row never grows it.
          final java.util.List<tv.vhx.api.models.video.OfflineVideo> _result = new java.util.ArrayList<tv.vhx.api.models.video.OfflineVideo>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row in turn; with no
          // matching rows the loop never runs and the list stays empty.
          while(_cursor.moveToNext()) {
            final tv.vhx.api.models.video.OfflineVideo _item;
            _item = new tv.vhx.api.models.video.OfflineVideo();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final java.lang.String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            _item.setPath(_tmpPath);
            final java.lang.String _tmpFormat;
            _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            _item.setFormat(_tmpFormat);
            final java.lang.String _tmpQuality;
            _tmpQuality = _cursor.getString(_cursorIndexOfQuality);
            _item.setQuality(_tmpQuality);
            final java.lang.String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            _item.setMimeType(_tmpMimeType);
            final java.lang.String _tmpVideoTitle;
            _tmpVideoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
            _item.setVideoTitle(_tmpVideoTitle);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.setDuration(_tmpDuration);
            final long _tmpCurrentBytes;
            _tmpCurrentBytes = _cursor.getLong(_cursorIndexOfCurrentBytes);
            _item.setCurrentBytes(_tmpCurrentBytes);
            final long _tmpTotalBytes;
            _tmpTotalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
            _item.setTotalBytes(_tmpTotalBytes);
            final java.lang.String _tmpThumbnailUrl;
            _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
            _item.setThumbnailUrl(_tmpThumbnailUrl);
            final long _tmpDownloadId;
            _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
            _item.setDownloadId(_tmpDownloadId);
            final java.lang.String _tmpLicenseUrl;
            _tmpLicenseUrl = _cursor.getString(_cursorIndexOfLicenseUrl);
            _item.setLicenseUrl(_tmpLicenseUrl);
            final java.lang.String _tmpAssetId;
            _tmpAssetId = _cursor.getString(_cursorIndexOfAssetId);
            _item.setAssetId(_tmpAssetId);
            final java.lang.String _tmpMerchant;
            _tmpMerchant = _cursor.getString(_cursorIndexOfMerchant);
            _item.setMerchant(_tmpMerchant);
            final byte[] _tmpOfflineLicenseId;
            _tmpOfflineLicenseId = _cursor.getBlob(_cursorIndexOfOfflineLicenseId);
            _item.setOfflineLicenseId(_tmpOfflineLicenseId);
            final java.lang.String _tmpQualitySelfUrl;
            _tmpQualitySelfUrl = _cursor.getString(_cursorIndexOfQualitySelfUrl);
            _item.setQualitySelfUrl(_tmpQualitySelfUrl);
            final java.lang.String _tmpMethod;
            _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
            _item.setMethod(_tmpMethod);
            final java.lang.String _tmpCodec;
            _tmpCodec = _cursor.getString(_cursorIndexOfCodec);
            _item.setCodec(_tmpCodec);
            final long _tmpDrmExpirationDate;
            _tmpDrmExpirationDate = _cursor.getLong(_cursorIndexOfDrmExpirationDate);
            _item.setDrmExpirationDate(_tmpDrmExpirationDate);
            final java.lang.String _tmpParentName;
            _tmpParentName = _cursor.getString(_cursorIndexOfParentName);
            _item.setParentName(_tmpParentName);
            final long _tmpDownloadOrder;
            _tmpDownloadOrder = _cursor.getLong(_cursorIndexOfDownloadOrder);
            _item.setDownloadOrder(_tmpDownloadOrder);
            final tv.vhx.api.models.video.DownloadStatus.Reason _tmpReason;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfReason);
            _tmpReason = __downloadStatusReasonTypeConverter.toDownloadStatusReason(_tmp);
            _item.setReason(_tmpReason);
            final tv.vhx.api.models.video.DownloadStatus _tmpStatus;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfStatus);
            _tmpStatus = __downloadStatusTypeConverter.toDownloadStatus(_tmp_1);
            _item.setStatus(_tmpStatus);
            // Items are added in cursor order, so the list keeps the downloadOrder order from the
            // query.
            _result.add(_item);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          // An empty table or one where every row has the given status yields an empty list, and
          // the Single still succeeds with it.
          return _result;
        } finally {
          // Closed in finally so a mapping failure partway through the rows still frees the cursor
          // and fails the Single.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released on garbage collection of the callable, as in the other reads, so repeated
        // subscriptions reuse the same bound query.
        _statement.release();
      }
    });
  }

  /**
   * Reads every stored video with no filter, in ascending downloadOrder; rows with equal
   * downloadOrder come back in an order SQLite does not fix.
   */
  @Override
  public Single<List<OfflineVideo>> all() {
    final String _sql = "SELECT * FROM offline_videos ORDER BY downloadOrder";
    // Acquired with zero argument slots because the query has no placeholders, so nothing is bound
    // before the callable runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<OfflineVideo>>() {
      @Override
      public List<OfflineVideo> call() throws Exception {
        // As in the other reads, the query runs only when the Single is subscribed, and again on
        // each later subscription.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfFormat = _cursor.getColumnIndexOrThrow("format");
          final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
          final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
          final int _cursorIndexOfVideoTitle = _cursor.getColumnIndexOrThrow("videoTitle");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfCurrentBytes = _cursor.getColumnIndexOrThrow("currentBytes");
          final int _cursorIndexOfTotalBytes = _cursor.getColumnIndexOrThrow("totalBytes");
          final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnailUrl");
          final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
          final int _cursorIndexOfLicenseUrl = _cursor.getColumnIndexOrThrow("licenseUrl");
          final int _cursorIndexOfAssetId = _cursor.getColumnIndexOrThrow("assetId");
          final int _cursorIndexOfMerchant = _cursor.getColumnIndexOrThrow("merchant");
          final int _cursorIndexOfOfflineLicenseId = _cursor.getColumnIndexOrThrow("offlineLicenseId");
          final int _cursorIndexOfQualitySelfUrl = _cursor.getColumnIndexOrThrow("qualitySelfUrl");
          final int _cursorIndexOfMethod = _cursor.getColumnIndexOrThrow("method");
          final int _cursorIndexOfCodec = _cursor.getColumnIndexOrThrow("codec");
          final int _cursorIndexOfDrmExpirationDate = _cursor.getColumnIndexOrThrow("drmExpirationDate");
          final int _cursorIndexOfParentName = _cursor.getColumnIndexOrThrow("parentName");
          final int _cursorIndexOfDownloadOrder = _cursor.getColumnIndexOrThrow("downloadOrder");
          final int _cursorIndexOfReason = _cursor.getColumnIndexOrThrow("reason");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          // Presized from the cursor's count, matching incomplete; an empty table gives a
          // zero-sized list.
          final java.util.List<tv.vhx.api.models.video.OfflineVideo> _result = new java.util.ArrayList<tv.vhx.api.models.video.OfflineVideo>(_cursor.getCount());
          // Walks every row from the start; each row becomes a new OfflineVideo, so no two list
          // entries share an object.
          while(_cursor.moveToNext()) {
            final tv.vhx.api.models.video.OfflineVideo _item;
            _item = new tv.vhx.api.models.video.OfflineVideo();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final java.lang.String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            _item.setPath(_tmpPath);
            final java.lang.String _tmpFormat;
            _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            _item.setFormat(_tmpFormat);
            final java.lang.String _tmpQuality;
            _tmpQuality = _cursor.getString(_cursorIndexOfQuality);
            _item.setQuality(_tmpQuality);
            final java.lang.String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            _item.setMimeType(_tmpMimeType);
            final java.lang.String _tmpVideoTitle;
            _tmpVideoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
            _item.setVideoTitle(_tmpVideoTitle);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.setDuration(_tmpDuration);
            final long _tmpCurrentBytes;
            _tmpCurrentBytes = _cursor.getLong(_cursorIndexOfCurrentBytes);
            _item.setCurrentBytes(_tmpCurrentBytes);
            final long _tmpTotalBytes;
            _tmpTotalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
            _item.setTotalBytes(_tmpTotalBytes);
            final java.lang.String _tmpThumbnailUrl;
            _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
            _item.setThumbnailUrl(_tmpThumbnailUrl);
            final long _tmpDownloadId;
            _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
            _item.setDownloadId(_tmpDownloadId);
            final java.lang.String _tmpLicenseUrl;
            _tmpLicenseUrl = _cursor.getString(_cursorIndexOfLicenseUrl);
            _item.setLicenseUrl(_tmpLicenseUrl);
            final java.lang.String _tmpAssetId;
            _tmpAssetId = _cursor.getString(_cursorIndexOfAssetId);
            _item.setAssetId(_tmpAssetId);
            final java.lang.String _tmpMerchant;
            _tmpMerchant = _cursor.getString(_cursorIndexOfMerchant);
            _item.setMerchant(_tmpMerchant);
            final byte[] _tmpOfflineLicenseId;
            _tmpOfflineLicenseId = _cursor.getBlob(_cursorIndexOfOfflineLicenseId);
            _item.setOfflineLicenseId(_tmpOfflineLicenseId);
            final java.lang.String _tmpQualitySelfUrl;
            _tmpQualitySelfUrl = _cursor.getString(_cursorIndexOfQualitySelfUrl);
            _item.setQualitySelfUrl(_tmpQualitySelfUrl);
            final java.lang.String _tmpMethod;
            _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
            _item.setMethod(_tmpMethod);
            final java.lang.String _tmpCodec;
            _tmpCodec = _cursor.getString(_cursorIndexOfCodec);
            _item.setCodec(_tmpCodec);
            final long _tmpDrmExpirationDate;
            _tmpDrmExpirationDate = _cursor.getLong(_cursorIndexOfDrmExpirationDate);
            _item.setDrmExpirationDate(_tmpDrmExpirationDate);
            final java.lang.String _tmpParentName;
            _tmpParentName = _cursor.getString(_cursorIndexOfParentName);
            _item.setParentName(_tmpParentName);
            final long _tmpDownloadOrder;
            _tmpDownloadOrder = _cursor.getLong(_cursorIndexOfDownloadOrder);
            _item.setDownloadOrder(_tmpDownloadOrder);
            final tv.vhx.api.models.video.DownloadStatus.Reason _tmpReason;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfReason);
            _tmpReason = __downloadStatusReasonTypeConverter.toDownloadStatusReason(_tmp);
            _item.setReason(_tmpReason);
            final tv.vhx.api.models.video.DownloadStatus _tmpStatus;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfStatus);
            _tmpStatus = __downloadStatusTypeConverter.toDownloadStatus(_tmp_1);
            // Status is rebuilt through the same converter that stored it, so objects here match
            // what get would return for the same row.
            _item.setStatus(_tmpStatus);
            _result.add(_item);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          // With no rows the Single succeeds with an empty list rather than failing.
          return _result;
        } finally {
          // Closed in finally so the cursor is freed whether mapping succeeds or throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled zero-argument query only once this callable is garbage collected.
        _statement.release();
      }
    });
  }
}
