/*
 * Stores and reads collection-to-trailer links on a Room database. The constructor builds one
 * insert-or-replace adapter and two reusable delete statements, which every later call shares.
 * Writes run at once inside a transaction that is marked successful only after the statement runs,
 * so an exception rolls it back. getByCollection binds its query right away but runs it only when
 * the returned Maybe is subscribed.
 */
package tv.vhx.api.client.local.collection;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Maybe;

import java.util.concurrent.Callable;

import tv.vhx.api.models.collection.CollectionEmbedded;

@SuppressWarnings("unchecked")
public class CollectionEmbeddedDao_Impl implements CollectionEmbeddedDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCollectionEmbedded;

  private final SharedSQLiteStatement __deleteStatement;

  private final SharedSQLiteStatement __deleteAllStatement;

  public CollectionEmbeddedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE makes a save whose key clashes with an existing row overwrite that row
    // instead of failing; placeholder 1 takes collectionId and placeholder 2 takes trailerId.
    this.__insertionAdapterOfCollectionEmbedded = new EntityInsertionAdapter<CollectionEmbedded>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `collections_embedded`(`collectionId`,`trailerId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CollectionEmbedded value) {
        stmt.bindLong(1, value.getCollectionId());
        stmt.bindLong(2, value.getTrailerId());
      }
    };
    // A SharedSQLiteStatement compiles its query once and lends it out through acquire, so each
    // use must end with release before the statement can be handed out again.
    this.__deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM collections_embedded WHERE collectionId = ?";
        return _query;
      }
    };
    this.__deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM collections_embedded";
        return _query;
      }
    };
  }

  @Override
  public void save(CollectionEmbedded model) {
    // Without setTransactionSuccessful, endTransaction rolls back, so an insert that throws leaves
    // the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCollectionEmbedded.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(long collectionId) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the shared slot even if binding or execution throws.
    final SupportSQLiteStatement _stmt = __deleteStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, collectionId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __deleteAllStatement.acquire();
    __db.beginTransaction();
    try {
      // With no WHERE clause this clears every row in the table.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public Maybe<CollectionEmbedded> getByCollection(long collectionId) {
    final String _sql = "SELECT * FROM collections_embedded WHERE collectionId = ?";
    // Room's pooled query gets one argument slot, and the id is bound now, at call time, not at
    // subscription time.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, collectionId);
    return Maybe.fromCallable(new Callable<CollectionEmbedded>() {
      @Override
      public CollectionEmbedded call() throws Exception {
        // The query runs again on the subscribing thread each time the Maybe is subscribed.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfCollectionId = _cursor.getColumnIndexOrThrow("collectionId");
          final int _cursorIndexOfTrailerId = _cursor.getColumnIndexOrThrow("trailerId");
          final CollectionEmbedded _result;
          // Only the first matching row is read; on no match the callable returns null, which
          // Maybe.fromCallable turns into an empty completion rather than an error.
          if(_cursor.moveToFirst()) {
            _result = new CollectionEmbedded();
            final long _tmpCollectionId;
            _tmpCollectionId = _cursor.getLong(_cursorIndexOfCollectionId);
            _result.setCollectionId(_tmpCollectionId);
            final long _tmpTrailerId;
            _tmpTrailerId = _cursor.getLong(_cursorIndexOfTrailerId);
            _result.setTrailerId(_tmpTrailerId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query goes back to Room's pool only when this callable is finalized, so it
      // stays bound and can serve every subscription until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
