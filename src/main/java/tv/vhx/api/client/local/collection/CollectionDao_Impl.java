/*
 * Implements CollectionDao against the Room database, reading and writing the `collections` table
 * column by column. On write, a Collection is flattened into 24 columns: its thumbnail and banner
 * each spread over four text columns, its three links stored as text through LinkTypeConverter,
 * its dates as numbers through DateTypeConverter, and its flags as 0 or 1. The two reads rebuild
 * the same shape. Writes run at once on the calling thread inside their own transaction. get and
 * getByIds bind their arguments immediately but only query when the returned Single is subscribed,
 * on whatever scheduler the caller picks.
 */
package tv.vhx.api.client.local.collection;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import io.reactivex.Single;
import java.lang.Exception;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.StringBuilder;
import java.lang.SuppressWarnings;
import java.util.List;
import java.util.concurrent.Callable;
import tv.vhx.api.models.DateTypeConverter;
import tv.vhx.api.models.LinkTypeConverter;
import tv.vhx.api.models.Thumbnail;
import tv.vhx.api.models.collection.Collection;
import tv.vhx.api.models.collection.CollectionLinks;

@SuppressWarnings("unchecked")
public class CollectionDao_Impl implements CollectionDao {
  /**
   * The database every statement here runs on. Its beginTransaction nests inside a transaction the
   * caller already holds, such as the runInTransaction of VimeoOTTLocalStorage.saveItems, so rows
   * written here only commit when that outer transaction does.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole Collection with the INSERT OR REPLACE statement below, binding one row per
   * entity.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCollection;

  /**
   * Turns createdAt and updatedAt into the Long kept in their columns, and back on read.
   */
  private final DateTypeConverter __dateTypeConverter = new DateTypeConverter();

  /**
   * Turns each Link of CollectionLinks into the text kept in the self, items and collectionPage
   * columns, and back on read.
   */
  private final LinkTypeConverter __linkTypeConverter = new LinkTypeConverter();

  /**
   * One compiled DELETE by id, reused across calls: acquire hands it out and release returns it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Prepares the insertion adapter and the two delete statements once per DAO; each supplies its
   * SQL text through createQuery.
   */
  public CollectionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCollection = new EntityInsertionAdapter<Collection>(__db) {
      @Override
      public String createQuery() {
        // Column order fixes the placeholder numbers used by bind: id is 1, the name column (which
        // holds the title) is 2, the thumbnail sizes are 14 to 17, the banner sizes 18 to 21 and
        // the three links 22 to 24. With OR REPLACE, a row that clashes with a stored one on a
        // unique key replaces it instead of failing the save.
        return "INSERT OR REPLACE INTO `collections`(`id`,`name`,`description`,`createdAt`,`updatedAt`,`slug`,`hasFreeVideos`,`type`,`itemsCount`,`filesCount`,`videosCount`,`seasonsCount`,`isFeatured`,`thumbnailsmall`,`thumbnailmedium`,`thumbnaillarge`,`thumbnailsource`,`bannersmall`,`bannermedium`,`bannerlarge`,`bannersource`,`self`,`items`,`collectionPage`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Collection value) {
        stmt.bindLong(1, value.getId());
        // Strings may be null. Each null is bound as SQL NULL rather than passed to bindString,
        // which does not take null.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        final Long _tmp;
        // A date goes through the converter first; when the converter gives null the column is
        // NULL, and the reads turn that back into a null date.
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
        if (value.getSlug() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSlug());
        }
        final int _tmp_2;
        // SQLite has no boolean type, so flags are stored as 1 or 0; the reads treat any non-zero
        // value as true.
        _tmp_2 = value.getHasFreeVideos() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getType());
        }
        // The four counts are plain ints and are bound as they are, never as NULL.
        stmt.bindLong(9, value.getItemsCount());
        stmt.bindLong(10, value.getFilesCount());
        stmt.bindLong(11, value.getVideosCount());
        stmt.bindLong(12, value.getSeasonsCount());
        final int _tmp_3;
        _tmp_3 = value.isFeatured() ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        final Thumbnail _tmpThumbnail = value.getThumbnail();
        // A present thumbnail fills columns 14 to 17, each NULL where that size is missing. An
        // absent one makes all four NULL, which the reads turn back into a null thumbnail. So a
        // thumbnail whose four sizes are all null also reads back as null.
        if(_tmpThumbnail != null) {
          if (_tmpThumbnail.getSmall() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpThumbnail.getSmall());
          }
          if (_tmpThumbnail.getMedium() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpThumbnail.getMedium());
          }
          if (_tmpThumbnail.getLarge() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpThumbnail.getLarge());
          }
          if (_tmpThumbnail.getSource() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpThumbnail.getSource());
          }
        } else {
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
        }
        final Thumbnail _tmpBanner = value.getBanner();
        // The banner follows the same rule on columns 18 to 21.
        if(_tmpBanner != null) {
          if (_tmpBanner.getSmall() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpBanner.getSmall());
          }
          if (_tmpBanner.getMedium() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpBanner.getMedium());
          }
          if (_tmpBanner.getLarge() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpBanner.getLarge());
          }
          if (_tmpBanner.getSource() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpBanner.getSource());
          }
        } else {
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
        }
        final CollectionLinks _tmpLinks = value.getLinks();
        // Present links fill columns 22 to 24 through the converter; absent links make all three
        // NULL. For such a row the reads do not return null links but a new, empty
        // CollectionLinks.
        if(_tmpLinks != null) {
          final String _tmp_4;
          _tmp_4 = __linkTypeConverter.toString(_tmpLinks.getSelf());
          if (_tmp_4 == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmp_4);
          }
          final String _tmp_5;
          _tmp_5 = __linkTypeConverter.toString(_tmpLinks.getItems());
          if (_tmp_5 == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmp_5);
          }
          final String _tmp_6;
          _tmp_6 = __linkTypeConverter.toString(_tmpLinks.getCollectionPage());
          if (_tmp_6 == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmp_6);
          }
        } else {
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
        }
      }
    };
    // The statements behind delete and deleteAll. The only value either takes is the id that
    // delete binds at each call.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM collections WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM collections";
        return _query;
      }
    };
  }

  @Override
  public void save(Collection... collections) {
    // All entities of one call go in a single transaction. If one insert throws, endTransaction
    // runs without setTransactionSuccessful and every row of the call is rolled back. An empty
    // call writes nothing.
    __db.beginTransaction();
    try {
      // Binds and runs the insert once per entity, in the order given. When two entities of one
      // call clash on a unique key, the later one replaces the earlier.
      __insertionAdapterOfCollection.insert(collections);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(long collectionId) {
    // Borrows the shared statement. The finally block gives it back even when the delete throws,
    // so the next delete can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, collectionId);
      // An id with no row deletes nothing and raises no error.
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
      // Empties the table in one statement; the number of removed rows is not returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Single<Collection> get(long collectionId) {
    final String _sql = "SELECT * FROM collections WHERE id = ?";
    // The query and its single id argument are bound now, at the call, not when the Single is
    // subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, collectionId);
    // Nothing touches the database until subscription; the callable then runs on the subscribing
    // thread, which is why the storage layer adds subscribeOn(Schedulers.io()). Each new
    // subscription runs the query again with the same bound statement.
    return Single.fromCallable(new Callable<Collection>() {
      @Override
      public Collection call() throws Exception {
        // Runs the SELECT with the id bound above.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are looked up by name in the SELECT * result. A column absent from the table
          // makes getColumnIndexOrThrow throw, and that fails the Single.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfSlug = _cursor.getColumnIndexOrThrow("slug");
          final int _cursorIndexOfHasFreeVideos = _cursor.getColumnIndexOrThrow("hasFreeVideos");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfItemsCount = _cursor.getColumnIndexOrThrow("itemsCount");
          final int _cursorIndexOfFilesCount = _cursor.getColumnIndexOrThrow("filesCount");
          final int _cursorIndexOfVideosCount = _cursor.getColumnIndexOrThrow("videosCount");
          final int _cursorIndexOfSeasonsCount = _cursor.getColumnIndexOrThrow("seasonsCount");
          final int _cursorIndexOfIsFeatured = _cursor.getColumnIndexOrThrow("isFeatured");
          final int _cursorIndexOfSmall = _cursor.getColumnIndexOrThrow("thumbnailsmall");
          final int _cursorIndexOfMedium = _cursor.getColumnIndexOrThrow("thumbnailmedium");
          final int _cursorIndexOfLarge = _cursor.getColumnIndexOrThrow("thumbnaillarge");
          final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("thumbnailsource");
          final int _cursorIndexOfSmall_1 = _cursor.getColumnIndexOrThrow("bannersmall");
          final int _cursorIndexOfMedium_1 = _cursor.getColumnIndexOrThrow("bannermedium");
          final int _cursorIndexOfLarge_1 = _cursor.getColumnIndexOrThrow("bannerlarge");
          final int _cursorIndexOfSource_1 = _cursor.getColumnIndexOrThrow("bannersource");
          final int _cursorIndexOfSelf = _cursor.getColumnIndexOrThrow("self");
          final int _cursorIndexOfItems = _cursor.getColumnIndexOrThrow("items");
          final int _cursorIndexOfCollectionPage = _cursor.getColumnIndexOrThrow("collectionPage");
          final tv.vhx.api.models.collection.Collection _result;
          // Only the first row is read. With no row the result stays null, and the Single fails
          // further down.
          if(_cursor.moveToFirst()) {
            final tv.vhx.api.models.Thumbnail _tmpThumbnail;
            // The thumbnail is built only if at least one of its four columns holds a value. For
            // example, a stored small URL alone gives a Thumbnail whose medium, large and source
            // are null.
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
            final tv.vhx.api.models.Thumbnail _tmpBanner;
            if (! (_cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfSource_1))) {
              _tmpBanner = new tv.vhx.api.models.Thumbnail();
              final java.lang.String _tmpSmall_1;
              _tmpSmall_1 = _cursor.getString(_cursorIndexOfSmall_1);
              _tmpBanner.setSmall(_tmpSmall_1);
              final java.lang.String _tmpMedium_1;
              _tmpMedium_1 = _cursor.getString(_cursorIndexOfMedium_1);
              _tmpBanner.setMedium(_tmpMedium_1);
              final java.lang.String _tmpLarge_1;
              _tmpLarge_1 = _cursor.getString(_cursorIndexOfLarge_1);
              _tmpBanner.setLarge(_tmpLarge_1);
              final java.lang.String _tmpSource_1;
              _tmpSource_1 = _cursor.getString(_cursorIndexOfSource_1);
              _tmpBanner.setSource(_tmpSource_1);
            }  else  {
              _tmpBanner = null;
            }
            final tv.vhx.api.models.collection.CollectionLinks _tmpLinks;
            // Same test for the links; each text is turned back into a Link by the converter.
            if (! (_cursor.isNull(_cursorIndexOfSelf) && _cursor.isNull(_cursorIndexOfItems) && _cursor.isNull(_cursorIndexOfCollectionPage))) {
              _tmpLinks = new tv.vhx.api.models.collection.CollectionLinks();
              final tv.vhx.api.models.Link _tmpSelf;
              final java.lang.String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSelf);
              _tmpSelf = __linkTypeConverter.toLink(_tmp);
              _tmpLinks.setSelf(_tmpSelf);
              final tv.vhx.api.models.Link _tmpItems;
              final java.lang.String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfItems);
              _tmpItems = __linkTypeConverter.toLink(_tmp_1);
              _tmpLinks.setItems(_tmpItems);
              final tv.vhx.api.models.Link _tmpCollectionPage;
              final java.lang.String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfCollectionPage);
              _tmpCollectionPage = __linkTypeConverter.toLink(_tmp_2);
              _tmpLinks.setCollectionPage(_tmpCollectionPage);
            }  else  {
              // Unlike thumbnail and banner, all-NULL links give an empty CollectionLinks, never
              // null. So a collection read here always has a links object, with its three links
              // left at the object's defaults.
              _tmpLinks = new tv.vhx.api.models.collection.CollectionLinks();
            }
            _result = new tv.vhx.api.models.collection.Collection();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final java.lang.String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            // The title comes from the `name` column.
            _result.setTitle(_tmpTitle);
            final java.lang.String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _result.setDescription(_tmpDescription);
            final java.util.Date _tmpCreatedAt;
            final java.lang.Long _tmp_3;
            // Checked for NULL first, so a missing date reaches the converter as a null Long
            // rather than as a number read from an empty column.
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = __dateTypeConverter.toDate(_tmp_3);
            _result.setCreatedAt(_tmpCreatedAt);
            final java.util.Date _tmpUpdatedAt;
            final java.lang.Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = __dateTypeConverter.toDate(_tmp_4);
            _result.setUpdatedAt(_tmpUpdatedAt);
            final java.lang.String _tmpSlug;
            _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
            _result.setSlug(_tmpSlug);
            final boolean _tmpHasFreeVideos;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHasFreeVideos);
            _tmpHasFreeVideos = _tmp_5 != 0;
            _result.setHasFreeVideos(_tmpHasFreeVideos);
            final java.lang.String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _result.setType(_tmpType);
            final int _tmpItemsCount;
            _tmpItemsCount = _cursor.getInt(_cursorIndexOfItemsCount);
            _result.setItemsCount(_tmpItemsCount);
            final int _tmpFilesCount;
            _tmpFilesCount = _cursor.getInt(_cursorIndexOfFilesCount);
            _result.setFilesCount(_tmpFilesCount);
            final int _tmpVideosCount;
            _tmpVideosCount = _cursor.getInt(_cursorIndexOfVideosCount);
            _result.setVideosCount(_tmpVideosCount);
            final int _tmpSeasonsCount;
            _tmpSeasonsCount = _cursor.getInt(_cursorIndexOfSeasonsCount);
            _result.setSeasonsCount(_tmpSeasonsCount);
            final boolean _tmpIsFeatured;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsFeatured);
            _tmpIsFeatured = _tmp_6 != 0;
            _result.setFeatured(_tmpIsFeatured);
            _result.setThumbnail(_tmpThumbnail);
            _result.setBanner(_tmpBanner);
            _result.setLinks(_tmpLinks);
          } else {
            _result = null;
          }
          if(_result == null) {
            // An id with no row fails the Single with EmptyResultSetException instead of emitting
            // null, since an RxJava Single cannot emit null.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed whether the mapping succeeded or threw.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound statement goes back to RoomSQLiteQuery's shared pool only when the garbage
        // collector finalizes the callable, so it stays bound for every resubscription until then.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<Collection>> getByIds(List<Long> collectionIds) {
    // The IN list needs one placeholder per id, so the SQL is built fresh at each call.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM collections WHERE id IN (");
    final int _inputSize = collectionIds.size();
    // For ids [3, 8, 8] this appends ?,?,? to give IN (?,?,?) with three arguments; the duplicate
    // 8 still matches its row only once. An empty list gives IN (), which SQLite evaluates as
    // false, so the result is an empty list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in list order from index 1. A null element is bound as NULL, which equals
    // nothing in SQL and so matches no row. The list is read now, so changing it after the call
    // does not change the query.
    for (Long _item : collectionIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    return Single.fromCallable(new Callable<List<Collection>>() {
      @Override
      public List<Collection> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfSlug = _cursor.getColumnIndexOrThrow("slug");
          final int _cursorIndexOfHasFreeVideos = _cursor.getColumnIndexOrThrow("hasFreeVideos");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfItemsCount = _cursor.getColumnIndexOrThrow("itemsCount");
          final int _cursorIndexOfFilesCount = _cursor.getColumnIndexOrThrow("filesCount");
          final int _cursorIndexOfVideosCount = _cursor.getColumnIndexOrThrow("videosCount");
          final int _cursorIndexOfSeasonsCount = _cursor.getColumnIndexOrThrow("seasonsCount");
          final int _cursorIndexOfIsFeatured = _cursor.getColumnIndexOrThrow("isFeatured");
          final int _cursorIndexOfSmall = _cursor.getColumnIndexOrThrow("thumbnailsmall");
          final int _cursorIndexOfMedium = _cursor.getColumnIndexOrThrow("thumbnailmedium");
          final int _cursorIndexOfLarge = _cursor.getColumnIndexOrThrow("thumbnaillarge");
          final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("thumbnailsource");
          final int _cursorIndexOfSmall_1 = _cursor.getColumnIndexOrThrow("bannersmall");
          final int _cursorIndexOfMedium_1 = _cursor.getColumnIndexOrThrow("bannermedium");
          final int _cursorIndexOfLarge_1 = _cursor.getColumnIndexOrThrow("bannerlarge");
          final int _cursorIndexOfSource_1 = _cursor.getColumnIndexOrThrow("bannersource");
          final int _cursorIndexOfSelf = _cursor.getColumnIndexOrThrow("self");
          final int _cursorIndexOfItems = _cursor.getColumnIndexOrThrow("items");
          final int _cursorIndexOfCollectionPage = _cursor.getColumnIndexOrThrow("collectionPage");
          // Sized from the row count. Rows come in whatever order SQLite returns them, not in the
          // order of the ids, which is why VimeoOTTLocalStorage.children maps them by id.
          final java.util.List<tv.vhx.api.models.collection.Collection> _result = new java.util.ArrayList<tv.vhx.api.models.collection.Collection>(_cursor.getCount());
          // Each row is rebuilt exactly as in get, with the same null rules for thumbnail, banner
          // and links.
          while(_cursor.moveToNext()) {
            final tv.vhx.api.models.collection.Collection _item_1;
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
            final tv.vhx.api.models.Thumbnail _tmpBanner;
            if (! (_cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfSource_1))) {
              _tmpBanner = new tv.vhx.api.models.Thumbnail();
              final java.lang.String _tmpSmall_1;
              _tmpSmall_1 = _cursor.getString(_cursorIndexOfSmall_1);
              _tmpBanner.setSmall(_tmpSmall_1);
              final java.lang.String _tmpMedium_1;
              _tmpMedium_1 = _cursor.getString(_cursorIndexOfMedium_1);
              _tmpBanner.setMedium(_tmpMedium_1);
              final java.lang.String _tmpLarge_1;
              _tmpLarge_1 = _cursor.getString(_cursorIndexOfLarge_1);
              _tmpBanner.setLarge(_tmpLarge_1);
              final java.lang.String _tmpSource_1;
              _tmpSource_1 = _cursor.getString(_cursorIndexOfSource_1);
              _tmpBanner.setSource(_tmpSource_1);
            }  else  {
              _tmpBanner = null;
            }
            final tv.vhx.api.models.collection.CollectionLinks _tmpLinks;
            if (! (_cursor.isNull(_cursorIndexOfSelf) && _cursor.isNull(_cursorIndexOfItems) && _cursor.isNull(_cursorIndexOfCollectionPage))) {
              _tmpLinks = new tv.vhx.api.models.collection.CollectionLinks();
              final tv.vhx.api.models.Link _tmpSelf;
              final java.lang.String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSelf);
              _tmpSelf = __linkTypeConverter.toLink(_tmp);
              _tmpLinks.setSelf(_tmpSelf);
              final tv.vhx.api.models.Link _tmpItems;
              final java.lang.String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfItems);
              _tmpItems = __linkTypeConverter.toLink(_tmp_1);
              _tmpLinks.setItems(_tmpItems);
              final tv.vhx.api.models.Link _tmpCollectionPage;
              final java.lang.String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfCollectionPage);
              _tmpCollectionPage = __linkTypeConverter.toLink(_tmp_2);
              _tmpLinks.setCollectionPage(_tmpCollectionPage);
            }  else  {
              // As in get, a row with no stored links still yields an empty CollectionLinks.
              _tmpLinks = new tv.vhx.api.models.collection.CollectionLinks();
            }
            _item_1 = new tv.vhx.api.models.collection.Collection();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item_1.setId(_tmpId);
            final java.lang.String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item_1.setTitle(_tmpTitle);
            final java.lang.String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item_1.setDescription(_tmpDescription);
            final java.util.Date _tmpCreatedAt;
            final java.lang.Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = __dateTypeConverter.toDate(_tmp_3);
            _item_1.setCreatedAt(_tmpCreatedAt);
            final java.util.Date _tmpUpdatedAt;
            final java.lang.Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = __dateTypeConverter.toDate(_tmp_4);
            _item_1.setUpdatedAt(_tmpUpdatedAt);
            final java.lang.String _tmpSlug;
            _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
            _item_1.setSlug(_tmpSlug);
            final boolean _tmpHasFreeVideos;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHasFreeVideos);
            _tmpHasFreeVideos = _tmp_5 != 0;
            _item_1.setHasFreeVideos(_tmpHasFreeVideos);
            final java.lang.String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item_1.setType(_tmpType);
            final int _tmpItemsCount;
            _tmpItemsCount = _cursor.getInt(_cursorIndexOfItemsCount);
            _item_1.setItemsCount(_tmpItemsCount);
            final int _tmpFilesCount;
            _tmpFilesCount = _cursor.getInt(_cursorIndexOfFilesCount);
            _item_1.setFilesCount(_tmpFilesCount);
            final int _tmpVideosCount;
            _tmpVideosCount = _cursor.getInt(_cursorIndexOfVideosCount);
            _item_1.setVideosCount(_tmpVideosCount);
            final int _tmpSeasonsCount;
            _tmpSeasonsCount = _cursor.getInt(_cursorIndexOfSeasonsCount);
            _item_1.setSeasonsCount(_tmpSeasonsCount);
            final boolean _tmpIsFeatured;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsFeatured);
            _tmpIsFeatured = _tmp_6 != 0;
            _item_1.setFeatured(_tmpIsFeatured);
            _item_1.setThumbnail(_tmpThumbnail);
            _item_1.setBanner(_tmpBanner);
            _item_1.setLinks(_tmpLinks);
            _result.add(_item_1);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          // Ids with no row are just absent, and no match at all gives an empty list, not a
          // failure.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // As in get, the pooled statement is returned only at finalization.
        _statement.release();
      }
    });
  }
}
