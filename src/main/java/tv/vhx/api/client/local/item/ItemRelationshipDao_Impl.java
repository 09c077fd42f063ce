/*
 * Stores and reads parent-child links between items in the item_relationships table through Room,
 * implementing the DAO interface. The constructor builds one insertion adapter and three reusable
 * delete statements over the shared database. Each write method binds its arguments in placeholder
 * order and runs inside a transaction that commits only once setTransactionSuccessful is reached,
 * so an exception rolls the change back. getChildren defers its query until the returned Single is
 * subscribed, while maxPosition queries at once on the calling thread.
 */
package tv.vhx.api.client.local.item;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import io.reactivex.Single;
import java.lang.Exception;
import java.lang.Integer;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.List;
import java.util.concurrent.Callable;
import tv.vhx.api.models.item.ItemRelationship;

@SuppressWarnings("unchecked")
public class ItemRelationshipDao_Impl implements ItemRelationshipDao {
  /**
   * The database that every statement here is compiled against and whose transactions wrap each
   * write.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfItemRelationship;

  private final SharedSQLiteStatement __preparedStmtOfDeleteChildren;

  private final SharedSQLiteStatement __preparedStmtOfDeleteChild;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ItemRelationshipDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemRelationship = new EntityInsertionAdapter<ItemRelationship>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row whose key conflicts with an existing row overwrite that row
        // instead of failing the insert.
        return "INSERT OR REPLACE INTO `item_relationships`(`parent_id`,`child_id`,`parent_type`,`child_type`,`child_position`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemRelationship value) {
        // Bind indexes 1 to 5 follow the column list above (parent_id, child_id, parent_type,
        // child_type, child_position), not the property order of the model. The int type and
        // position values are widened to long for binding.
        stmt.bindLong(1, value.getParentId());
        stmt.bindLong(2, value.getChildId());
        stmt.bindLong(3, value.getParentType());
        stmt.bindLong(4, value.getChildType());
        stmt.bindLong(5, value.getChildPosition());
      }
    };
    // A shared statement is compiled once and reused across calls; acquire and release in the
    // delete methods hand it out and take it back.
    this.__preparedStmtOfDeleteChildren = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM item_relationships WHERE parent_id = ? AND parent_type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteChild = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM item_relationships WHERE parent_id = ? AND parent_type = ? AND child_id = ? AND child_type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM item_relationships";
        return _query;
      }
    };
  }

  @Override
  public void save(ItemRelationship... relationships) {
    __db.beginTransaction();
    try {
      // Inserts each element in turn with the adapter's statement. An empty vararg inserts nothing
      // but still opens and commits a transaction.
      __insertionAdapterOfItemRelationship.insert(relationships);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteChildren(long parentId, int parentType) {
    // The statement is acquired before the transaction begins, so the finally block below can
    // release it whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChildren.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, parentId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, parentType);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement is returned for reuse even when
      // binding or execution throws.
      __preparedStmtOfDeleteChildren.release(_stmt);
    }
  }

  @Override
  public void deleteChild(long parentId, int parentType, long childId, int childType) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChild.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, parentId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, parentType);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, childId);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, childType);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChild.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // With no placeholders there is nothing to bind; every row is removed regardless of parent.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Single<List<ItemRelationship>> getChildren(long parentId, int parentType) {
    final String _sql = "SELECT * FROM item_relationships WHERE parent_id = ? AND parent_type = ? ORDER BY child_position";
    // The argument count of 2 matches the two placeholders, bound as parent id then parent type.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, parentType);
    // The query runs on each subscription, on whatever scheduler the subscriber uses, with the
    // arguments bound here.
    return Single.fromCallable(new Callable<List<ItemRelationship>>() {
      @Override
      public List<ItemRelationship> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parent_id");
          final int _cursorIndexOfChildId = _cursor.getColumnIndexOrThrow("child_id");
          final int _cursorIndexOfParentType = _cursor.getColumnIndexOrThrow("parent_type");
          final int _cursorIndexOfChildType = _cursor.getColumnIndexOrThrow("child_type");
          final int _cursorIndexOfChildPosition = _cursor.getColumnIndexOrThrow("child_position");
          // Rows arrive sorted by child_position, so stored positions 2, 0, 1 come back in the
          // order 0, 1, 2. No matching rows yields an empty list, not an error.
          final java.util.List<tv.vhx.api.models.item.ItemRelationship> _result = new java.util.ArrayList<tv.vhx.api.models.item.ItemRelationship>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final tv.vhx.api.models.item.ItemRelationship _item;
            final long _tmpParentId;
            _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
            final long _tmpChildId;
            _tmpChildId = _cursor.getLong(_cursorIndexOfChildId);
            final int _tmpParentType;
            _tmpParentType = _cursor.getInt(_cursorIndexOfParentType);
            final int _tmpChildType;
            _tmpChildType = _cursor.getInt(_cursorIndexOfChildType);
            final int _tmpChildPosition;
            _tmpChildPosition = _cursor.getInt(_cursorIndexOfChildPosition);
            // Constructor arguments follow the table's column order: parent id, child id, parent
            // type, child type, position.
            _item = new tv.vhx.api.models.item.ItemRelationship(_tmpParentId,_tmpChildId,_tmpParentType,_tmpChildType,_tmpChildPosition);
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

      @Override
      protected void finalize() {
        // The pooled query is handed back only when this callable object is garbage-collected, so
        // repeated subscriptions can still use it.
        _statement.release();
      }
    });
  }

  @Override
  public Integer maxPosition(long parentId, int parentType) {
    final String _sql = "SELECT MAX(child_position) FROM item_relationships WHERE parent_id = ? AND parent_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, parentType);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      // An aggregate query returns one row even when no children match, so this branch is the
      // usual path.
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        // MAX over zero rows gives NULL, which becomes a null result. For positions 0, 3 and 1 the
        // result is 3.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after reading because, unlike in getChildren, nothing uses the statement
      // later.
      _statement.release();
    }
  }
}
