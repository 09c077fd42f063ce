/*
 * Stores and reads PurchaseItem rows, each linking a purchase_id to an item_id and an item_type,
 * implementing PurchaseItemDao. saveItems and deleteAll write at once, each in its own
 * transaction. getForPurchase and getForItem bind their id when called but query only when the
 * returned Single is subscribed.
 */
package tv.vhx.api.client.local.purchase;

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
import java.util.List;
import java.util.concurrent.Callable;
import tv.vhx.api.models.purchase.PurchaseItem;

@SuppressWarnings("unchecked")
public class PurchaseItemDao_Impl implements PurchaseItemDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPurchaseItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PurchaseItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds purchase_id, item_id and item_type at positions 1 to 3; only item_type may be NULL. OR
    // REPLACE overwrites any row that collides on a unique key instead of failing.
    this.__insertionAdapterOfPurchaseItem = new EntityInsertionAdapter<PurchaseItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `purchase_items`(`purchase_id`,`item_id`,`item_type`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchaseItem value) {
        stmt.bindLong(1, value.getPurchaseId());
        stmt.bindLong(2, value.getItemId());
        if (value.getItemType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getItemType());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM purchase_items";
        return _query;
      }
    };
  }

  /**
   * All items go in one transaction, so an exception on any item rolls back the whole batch.
   */
  @Override
  public void saveItems(PurchaseItem... purchaseItem) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPurchaseItem.insert(purchaseItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every item row without touching purchases. The shared statement is released after the
   * transaction ends, even when deletion throws.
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
   * Lists every item of one purchase, in no guaranteed order because there is no ORDER BY. An
   * unknown purchaseId yields an empty list, not an error.
   */
  @Override
  public Single<List<PurchaseItem>> getForPurchase(long purchaseId) {
    final String _sql = "SELECT * FROM purchase_items WHERE purchase_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, purchaseId);
    return Single.fromCallable(new Callable<List<PurchaseItem>>() {
      @Override
      public List<PurchaseItem> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfPurchaseId = _cursor.getColumnIndexOrThrow("purchase_id");
          final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("item_id");
          final int _cursorIndexOfItemType = _cursor.getColumnIndexOrThrow("item_type");
          final java.util.List<tv.vhx.api.models.purchase.PurchaseItem> _result = new java.util.ArrayList<tv.vhx.api.models.purchase.PurchaseItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final tv.vhx.api.models.purchase.PurchaseItem _item;
            final long _tmpPurchaseId;
            _tmpPurchaseId = _cursor.getLong(_cursorIndexOfPurchaseId);
            final long _tmpItemId;
            _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
            final java.lang.String _tmpItemType;
            _tmpItemType = _cursor.getString(_cursorIndexOfItemType);
            // Each item is built through the three-argument constructor in purchase_id, item_id,
            // item_type order, so the column reads above must stay aligned with it.
            _item = new tv.vhx.api.models.purchase.PurchaseItem(_tmpPurchaseId,_tmpItemId,_tmpItemType);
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
        // The pooled query is released only when this callable is finalized, so repeated
        // subscriptions reuse the same bound purchaseId.
        _statement.release();
      }
    });
  }

  /**
   * Looks up the row for one item_id; the Single fails with EmptyResultSetException when none
   * exists.
   */
  @Override
  public Single<PurchaseItem> getForItem(long itemId) {
    final String _sql = "SELECT * FROM purchase_items WHERE item_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    return Single.fromCallable(new Callable<PurchaseItem>() {
      @Override
      public PurchaseItem call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfPurchaseId = _cursor.getColumnIndexOrThrow("purchase_id");
          final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("item_id");
          final int _cursorIndexOfItemType = _cursor.getColumnIndexOrThrow("item_type");
          final tv.vhx.api.models.purchase.PurchaseItem _result;
          // When several rows share the item_id, only the first one the cursor returns is mapped
          // and the rest are ignored, since the query has no ORDER BY to choose between them.
          if(_cursor.moveToFirst()) {
            final long _tmpPurchaseId;
            _tmpPurchaseId = _cursor.getLong(_cursorIndexOfPurchaseId);
            final long _tmpItemId;
            _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
            final java.lang.String _tmpItemType;
            _tmpItemType = _cursor.getString(_cursorIndexOfItemType);
            _result = new tv.vhx.api.models.purchase.PurchaseItem(_tmpPurchaseId,_tmpItemId,_tmpItemType);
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

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
