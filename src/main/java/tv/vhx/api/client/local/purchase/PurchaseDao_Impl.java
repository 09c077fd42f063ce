/*
 * Maps Purchase objects to and from rows of the purchases table through a RoomDatabase,
 * implementing PurchaseDao. Writes (save, delete, deleteAll) run at once on the calling thread,
 * each inside its own transaction. Reads (all, get, count) bind their arguments when called but
 * only touch the database when the returned Single is subscribed. The nested Thumbnail and
 * PackageLinks objects are flattened into the columns small to source and self to customers. Date
 * and Link values pass through the shared converter instances in both directions, so the binding
 * in the insertion adapter and the column mapping in the reads must change together.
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
import java.lang.Integer;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.List;
import java.util.concurrent.Callable;
import tv.vhx.api.models.DateTypeConverter;
import tv.vhx.api.models.LinkTypeConverter;
import tv.vhx.api.models.Thumbnail;
import tv.vhx.api.models.purchase.PackageLinks;
import tv.vhx.api.models.purchase.Purchase;

/**
 * An instance is tied to one database and reuses its insertion adapter, delete statements and
 * converters across every call.
 */
@SuppressWarnings("unchecked")
public class PurchaseDao_Impl implements PurchaseDao {
  /**
   * The database that every statement, transaction and query in this class runs against; it is
   * supplied once at construction.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement below and binds one Purchase per execution; every save
   * call shares it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPurchase;

  /**
   * One converter instance serves both directions: toLong when binding the five Date fields, and
   * toDate when reading them back.
   */
  private final DateTypeConverter __dateTypeConverter = new DateTypeConverter();

  /**
   * Turns each Link of a PackageLinks into a string column on save, and back into a Link with
   * toLink on read.
   */
  private final LinkTypeConverter __linkTypeConverter = new LinkTypeConverter();

  /**
   * Shared DELETE-by-id statement; each use is bracketed by acquire and release so the next delete
   * call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds the insertion adapter and the two delete statements once, so every later call reuses
   * them against this database.
   */
  public PurchaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // bind must fill exactly the 20 placeholders of createQuery in the same column order, so
    // adding a column means extending both the column list and the bind positions.
    this.__insertionAdapterOfPurchase = new EntityInsertionAdapter<Purchase>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes saving an existing id overwrite its row instead of failing with a
        // constraint error.
        return "INSERT OR REPLACE INTO `purchases`(`id`,`name`,`description`,`createdAt`,`updatedAt`,`purchasedAt`,`expiresAt`,`lastApiSync`,`expiresInDays`,`purchaseType`,`videosCount`,`small`,`medium`,`large`,`source`,`self`,`site`,`homePage`,`videos`,`customers`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Purchase value) {
        // id, expiresInDays (position 9) and videosCount (position 11) are primitives and are
        // bound directly. Every other column is null-checked, so an absent value is stored as an
        // explicit NULL.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        final Long _tmp;
        // Dates are stored as the Long the converter returns; when it returns null the column gets
        // NULL rather than a number.
        _tmp = __dateTypeConverter.toLong(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __dateTypeConverter.toLong(value.getUpdatedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = __dateTypeConverter.toLong(value.getPurchasedAt());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = __dateTypeConverter.toLong(value.getExpiresAt());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final Long _tmp_4;
        _tmp_4 = __dateTypeConverter.toLong(value.getLastApiSync());
        if (_tmp_4 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_4);
        }
        stmt.bindLong(9, value.getExpiresInDays());
        if (value.getPurchaseType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPurchaseType());
        }
        stmt.bindLong(11, value.getVideosCount());
        // A null thumbnail and a thumbnail whose four strings are all null produce the same row:
        // NULL in columns 12 to 15.
        final Thumbnail _tmpThumbnail = value.getThumbnail();
        if(_tmpThumbnail != null) {
          if (_tmpThumbnail.getSmall() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpThumbnail.getSmall());
          }
          if (_tmpThumbnail.getMedium() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpThumbnail.getMedium());
          }
          if (_tmpThumbnail.getLarge() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpThumbnail.getLarge());
          }
          if (_tmpThumbnail.getSource() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpThumbnail.getSource());
          }
        } else {
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
        }
        // Links fill columns 16 to 20 in the order self, site, homePage, videos, customers, each
        // as the converter's string; a null PackageLinks writes NULL to all five.
        final PackageLinks _tmpLinks = value.getLinks();
        if(_tmpLinks != null) {
          final String _tmp_5;
          _tmp_5 = __linkTypeConverter.toString(_tmpLinks.getSelf());
          if (_tmp_5 == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmp_5);
          }
          final String _tmp_6;
          _tmp_6 = __linkTypeConverter.toString(_tmpLinks.getSite());
          if (_tmp_6 == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmp_6);
          }
          final String _tmp_7;
          _tmp_7 = __linkTypeConverter.toString(_tmpLinks.getHomePage());
          if (_tmp_7 == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmp_7);
          }
          final String _tmp_8;
          _tmp_8 = __linkTypeConverter.toString(_tmpLinks.getVideos());
          if (_tmp_8 == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmp_8);
          }
          final String _tmp_9;
          _tmp_9 = __linkTypeConverter.toString(_tmpLinks.getCustomers());
          if (_tmp_9 == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmp_9);
          }
        } else {
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
        }
      }
    };
    // Only the purchaseId placeholder changes between calls, so one statement is shared and
    // rebound each time.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM purchases WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM purchases";
        return _query;
      }
    };
  }

  /**
   * Inserts all the given purchases in one transaction. If binding or inserting any one of them
   * throws, setTransactionSuccessful is skipped and the whole batch is rolled back, so no partial
   * save remains.
   */
  @Override
  public void save(Purchase... purchases) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPurchase.insert(purchases);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction in finally commits only when setTransactionSuccessful was reached;
      // otherwise it rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(long purchaseId) {
    // The statement is acquired before the transaction and released after endTransaction inside
    // finally, so it goes back for reuse even when executeUpdateDelete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Deleting an id that has no row affects zero rows and raises no error.
      _stmt.bindLong(_argIndex, purchaseId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Clears every purchase row with one statement, inside a transaction like the other writes.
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
   * Nothing reads the database until the returned Single is subscribed, so the caller chooses the
   * thread with subscribeOn. Each subscription re-runs the query. Rows arrive in whatever order
   * SQLite yields them, because the query has no ORDER BY.
   */
  @Override
  public Single<List<Purchase>> all() {
    final String _sql = "SELECT * FROM purchases";
    // The query takes no bind arguments; this pooled query object goes back to Room's pool only in
    // finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<Purchase>>() {
      @Override
      public List<Purchase> call() throws Exception {
        // The cursor is closed in finally, whether mapping finishes or a column lookup throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per query, not once per row.
          // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a column, and
          // that fails the Single.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfPurchasedAt = _cursor.getColumnIndexOrThrow("purchasedAt");
          final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("expiresAt");
          final int _cursorIndexOfLastApiSync = _cursor.getColumnIndexOrThrow("lastApiSync");
          final int _cursorIndexOfExpiresInDays = _cursor.getColumnIndexOrThrow("expiresInDays");
          final int _cursorIndexOfPurchaseType = _cursor.getColumnIndexOrThrow("purchaseType");
          final int _cursorIndexOfVideosCount = _cursor.getColumnIndexOrThrow("videosCount");
          final int _cursorIndexOfSmall = _cursor.getColumnIndexOrThrow("small");
          final int _cursorIndexOfMedium = _cursor.getColumnIndexOrThrow("medium");
          final int _cursorIndexOfLarge = _cursor.getColumnIndexOrThrow("large");
          final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
          final int _cursorIndexOfSelf = _cursor.getColumnIndexOrThrow("self");
          final int _cursorIndexOfSite = _cursor.getColumnIndexOrThrow("site");
          final int _cursorIndexOfHomePage = _cursor.getColumnIndexOrThrow("homePage");
          final int _cursorIndexOfVideos = _cursor.getColumnIndexOrThrow("videos");
          final int _cursorIndexOfCustomers = _cursor.getColumnIndexOrThrow("customers");
          // The list is presized to the row count. With no rows the Single succeeds with an empty
          // list rather than failing.
          final java.util.List<tv.vhx.api.models.purchase.Purchase> _result = new java.util.ArrayList<tv.vhx.api.models.purchase.Purchase>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final tv.vhx.api.models.purchase.Purchase _item;
            final tv.vhx.api.models.Thumbnail _tmpThumbnail;
            // A Thumbnail is built when at least one of small, medium, large or source is
            // non-null, and then all four are copied, nulls included. For example, a row with only
            // large set yields a Thumbnail whose other three fields are null. When all four are
            // NULL the thumbnail is null.
            if (! (_cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfSource))) {
              _tmpThumbnail = new tv.vhx.api.models.Thumbnail();
              final java.lang.String _tmpSmall;
              _tmpSmall = _cursor.getString(_cursorIndexOfSmall);
              _tmpThumbnail.setSmall(_tmpSmall);
              final java.lang.String _tmpMedium;
              _tmpMedium = _cursor.getString(_cursorIndexOfMedium);
              _tmpThumbnail.setMedium(_tmpMedium);
              final java.lang.String _tmpLarge;
              _tmpLarge = _cursor.getString(_cursorIndexOfLarge);
              _tmpThumbnail.setLarge(_tmpLarge);
              final java.lang.String _tmpSource;
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
              _tmpThumbnail.setSource(_tmpSource);
            }  else  {
              _tmpThumbnail = null;
            }
            final tv.vhx.api.models.purchase.PackageLinks _tmpLinks;
            // Unlike the thumbnail, links are never null on read. When all five link columns are
            // NULL an empty PackageLinks is set instead, so a purchase saved with null links reads
            // back with a non-null, empty one.
            if (! (_cursor.isNull(_cursorIndexOfSelf) && _cursor.isNull(_cursorIndexOfSite) && _cursor.isNull(_cursorIndexOfHomePage) && _cursor.isNull(_cursorIndexOfVideos) && _cursor.isNull(_cursorIndexOfCustomers))) {
              _tmpLinks = new tv.vhx.api.models.purchase.PackageLinks();
              final tv.vhx.api.models.Link _tmpSelf;
              final java.lang.String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSelf);
              _tmpSelf = __linkTypeConverter.toLink(_tmp);
              _tmpLinks.setSelf(_tmpSelf);
              final tv.vhx.api.models.Link _tmpSite;
              final java.lang.String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfSite);
              _tmpSite = __linkTypeConverter.toLink(_tmp_1);
              _tmpLinks.setSite(_tmpSite);
              final tv.vhx.api.models.Link _tmpHomePage;
              final java.lang.String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfHomePage);
              _tmpHomePage = __linkTypeConverter.toLink(_tmp_2);
              _tmpLinks.setHomePage(_tmpHomePage);
              final tv.vhx.api.models.Link _tmpVideos;
              final java.lang.String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfVideos);
              _tmpVideos = __linkTypeConverter.toLink(_tmp_3);
              _tmpLinks.setVideos(_tmpVideos);
              final tv.vhx.api.models.Link _tmpCustomers;
              final java.lang.String _tmp_4;
              _tmp_4 = _cursor.getString(_cursorIndexOfCustomers);
              _tmpCustomers = __linkTypeConverter.toLink(_tmp_4);
              _tmpLinks.setCustomers(_tmpCustomers);
            }  else  {
              _tmpLinks = new tv.vhx.api.models.purchase.PackageLinks();
            }
            _item = new tv.vhx.api.models.purchase.Purchase();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final java.lang.String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final java.lang.String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final java.util.Date _tmpCreatedAt;
            final java.lang.Long _tmp_5;
            // The null check keeps a NULL timestamp from reaching the converter as a number, so an
            // unset date is handed to toDate as null.
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = __dateTypeConverter.toDate(_tmp_5);
            _item.setCreatedAt(_tmpCreatedAt);
            final java.util.Date _tmpUpdatedAt;
            final java.lang.Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = __dateTypeConverter.toDate(_tmp_6);
            _item.setUpdatedAt(_tmpUpdatedAt);
            final java.util.Date _tmpPurchasedAt;
            final java.lang.Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfPurchasedAt)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfPurchasedAt);
            }
            _tmpPurchasedAt = __dateTypeConverter.toDate(_tmp_7);
            _item.setPurchasedAt(_tmpPurchasedAt);
            final java.util.Date _tmpExpiresAt;
            final java.lang.Long _tmp_8;
            if (_cursor.isNull(_cursorIndexOfExpiresAt)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getLong(_cursorIndexOfExpiresAt);
            }
            _tmpExpiresAt = __dateTypeConverter.toDate(_tmp_8);
            _item.setExpiresAt(_tmpExpiresAt);
            final java.util.Date _tmpLastApiSync;
            final java.lang.Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfLastApiSync)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfLastApiSync);
            }
            _tmpLastApiSync = __dateTypeConverter.toDate(_tmp_9);
            _item.setLastApiSync(_tmpLastApiSync);
            // expiresInDays and videosCount are read as primitives with no null check, matching
            // how they are bound on save.
            final long _tmpExpiresInDays;
            _tmpExpiresInDays = _cursor.getLong(_cursorIndexOfExpiresInDays);
            _item.setExpiresInDays(_tmpExpiresInDays);
            final java.lang.String _tmpPurchaseType;
            _tmpPurchaseType = _cursor.getString(_cursorIndexOfPurchaseType);
            _item.setPurchaseType(_tmpPurchaseType);
            final int _tmpVideosCount;
            _tmpVideosCount = _cursor.getInt(_cursorIndexOfVideosCount);
            _item.setVideosCount(_tmpVideosCount);
            _item.setThumbnail(_tmpThumbnail);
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

      // The pooled query is released only when this callable is finalized, so it stays bound for
      // repeated subscriptions to the same Single.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * purchaseId is bound now, when get is called, not at subscription; each subscription re-reads
   * the current row for that id.
   */
  @Override
  public Single<Purchase> get(long purchaseId) {
    final String _sql = "SELECT * FROM purchases WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, purchaseId);
    return Single.fromCallable(new Callable<Purchase>() {
      @Override
      public Purchase call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfPurchasedAt = _cursor.getColumnIndexOrThrow("purchasedAt");
          final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("expiresAt");
          final int _cursorIndexOfLastApiSync = _cursor.getColumnIndexOrThrow("lastApiSync");
          final int _cursorIndexOfExpiresInDays = _cursor.getColumnIndexOrThrow("expiresInDays");
          final int _cursorIndexOfPurchaseType = _cursor.getColumnIndexOrThrow("purchaseType");
          final int _cursorIndexOfVideosCount = _cursor.getColumnIndexOrThrow("videosCount");
          final int _cursorIndexOfSmall = _cursor.getColumnIndexOrThrow("small");
          final int _cursorIndexOfMedium = _cursor.getColumnIndexOrThrow("medium");
          final int _cursorIndexOfLarge = _cursor.getColumnIndexOrThrow("large");
          final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
          final int _cursorIndexOfSelf = _cursor.getColumnIndexOrThrow("self");
          final int _cursorIndexOfSite = _cursor.getColumnIndexOrThrow("site");
          final int _cursorIndexOfHomePage = _cursor.getColumnIndexOrThrow("homePage");
          final int _cursorIndexOfVideos = _cursor.getColumnIndexOrThrow("videos");
          final int _cursorIndexOfCustomers = _cursor.getColumnIndexOrThrow("customers");
          final tv.vhx.api.models.purchase.Purchase _result;
          // Only the first matching row is mapped, using the same thumbnail, links and date rules
          // as all().
          if(_cursor.moveToFirst()) {
            final tv.vhx.api.models.Thumbnail _tmpThumbnail;
            if (! (_cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfSource))) {
              _tmpThumbnail = new tv.vhx.api.models.Thumbnail();
              final java.lang.String _tmpSmall;
              _tmpSmall = _cursor.getString(_cursorIndexOfSmall);
              _tmpThumbnail.setSmall(_tmpSmall);
              final java.lang.String _tmpMedium;
              _tmpMedium = _cursor.getString(_cursorIndexOfMedium);
              _tmpThumbnail.setMedium(_tmpMedium);
              final java.lang.String _tmpLarge;
              _tmpLarge = _cursor.getString(_cursorIndexOfLarge);
              _tmpThumbnail.setLarge(_tmpLarge);
              final java.lang.String _tmpSource;
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
              _tmpThumbnail.setSource(_tmpSource);
            }  else  {
              _tmpThumbnail = null;
            }
            final tv.vhx.api.models.purchase.PackageLinks _tmpLinks;
            if (! (_cursor.isNull(_cursorIndexOfSelf) && _cursor.isNull(_cursorIndexOfSite) && _cursor.isNull(_cursorIndexOfHomePage) && _cursor.isNull(_cursorIndexOfVideos) && _cursor.isNull(_cursorIndexOfCustomers))) {
              _tmpLinks = new tv.vhx.api.models.purchase.PackageLinks();
              final tv.vhx.api.models.Link _tmpSelf;
              final java.lang.String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSelf);
              _tmpSelf = __linkTypeConverter.toLink(_tmp);
              _tmpLinks.setSelf(_tmpSelf);
              final tv.vhx.api.models.Link _tmpSite;
              final java.lang.String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfSite);
              _tmpSite = __linkTypeConverter.toLink(_tmp_1);
              _tmpLinks.setSite(_tmpSite);
              final tv.vhx.api.models.Link _tmpHomePage;
              final java.lang.String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfHomePage);
              _tmpHomePage = __linkTypeConverter.toLink(_tmp_2);
              _tmpLinks.setHomePage(_tmpHomePage);
              final tv.vhx.api.models.Link _tmpVideos;
              final java.lang.String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfVideos);
              _tmpVideos = __linkTypeConverter.toLink(_tmp_3);
              _tmpLinks.setVideos(_tmpVideos);
              final tv.vhx.api.models.Link _tmpCustomers;
              final java.lang.String _tmp_4;
              _tmp_4 = _cursor.getString(_cursorIndexOfCustomers);
              _tmpCustomers = __linkTypeConverter.toLink(_tmp_4);
              _tmpLinks.setCustomers(_tmpCustomers);
            }  else  {
              _tmpLinks = new tv.vhx.api.models.purchase.PackageLinks();
            }
            _result = new tv.vhx.api.models.purchase.Purchase();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final java.lang.String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final java.lang.String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _result.setDescription(_tmpDescription);
            final java.util.Date _tmpCreatedAt;
            final java.lang.Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = __dateTypeConverter.toDate(_tmp_5);
            _result.setCreatedAt(_tmpCreatedAt);
            final java.util.Date _tmpUpdatedAt;
            final java.lang.Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = __dateTypeConverter.toDate(_tmp_6);
            _result.setUpdatedAt(_tmpUpdatedAt);
            final java.util.Date _tmpPurchasedAt;
            final java.lang.Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfPurchasedAt)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfPurchasedAt);
            }
            _tmpPurchasedAt = __dateTypeConverter.toDate(_tmp_7);
            _result.setPurchasedAt(_tmpPurchasedAt);
            final java.util.Date _tmpExpiresAt;
            final java.lang.Long _tmp_8;
            if (_cursor.isNull(_cursorIndexOfExpiresAt)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getLong(_cursorIndexOfExpiresAt);
            }
            _tmpExpiresAt = __dateTypeConverter.toDate(_tmp_8);
            _result.setExpiresAt(_tmpExpiresAt);
            final java.util.Date _tmpLastApiSync;
            final java.lang.Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfLastApiSync)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfLastApiSync);
            }
            _tmpLastApiSync = __dateTypeConverter.toDate(_tmp_9);
            _result.setLastApiSync(_tmpLastApiSync);
            final long _tmpExpiresInDays;
            _tmpExpiresInDays = _cursor.getLong(_cursorIndexOfExpiresInDays);
            _result.setExpiresInDays(_tmpExpiresInDays);
            final java.lang.String _tmpPurchaseType;
            _tmpPurchaseType = _cursor.getString(_cursorIndexOfPurchaseType);
            _result.setPurchaseType(_tmpPurchaseType);
            final int _tmpVideosCount;
            _tmpVideosCount = _cursor.getInt(_cursorIndexOfVideosCount);
            _result.setVideosCount(_tmpVideosCount);
            _result.setThumbnail(_tmpThumbnail);
            _result.setLinks(_tmpLinks);
          } else {
            // A missing row sets null here, and the check that follows turns it into an error on
            // the Single, so subscribers never receive a null value.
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

  /**
   * Emits the number of rows in purchases; like the other reads, it queries only on subscription.
   */
  @Override
  public Single<Integer> count() {
    final String _sql = "SELECT COUNT(*) FROM purchases";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final java.lang.Integer _result;
          // COUNT(*) without GROUP BY returns exactly one non-NULL row, so an empty table emits 0
          // rather than an EmptyResultSetException.
          if(_cursor.moveToFirst()) {
            final java.lang.Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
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
