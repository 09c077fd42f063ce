/*
 * Stores Product objects in a single SQLite table named products through Room, flattening each
 * product's nested thumbnail, embedded color, links and monthly and yearly prices into 39 flat
 * columns and rebuilding them when read. Writes go through one insertion adapter and two shared
 * delete statements, each run inside its own database transaction, while reads map cursor columns
 * back to fields by column name. The same three converter instances serve both directions, so
 * dates, the types list and each link are parsed from the form they were stored in. get wraps its
 * query in an RxJava Single that runs on subscription, whereas all queries at once on the calling
 * thread and returns a list.
 */
package tv.vhx.api.client.local.product;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import tv.vhx.api.models.DateTypeConverter;
import tv.vhx.api.models.Link;
import tv.vhx.api.models.LinkTypeConverter;
import tv.vhx.api.models.Price;
import tv.vhx.api.models.Product;
import tv.vhx.api.models.ProductEmbedded;
import tv.vhx.api.models.ProductLinks;
import tv.vhx.api.models.ProductPrice;
import tv.vhx.api.models.StringListTypeConverter;
import tv.vhx.api.models.Thumbnail;

/**
 * Between calls the class keeps only the database handle, the prepared writers and the converters,
 * so its methods can be called in any order. The unchecked warning suppression covers the raw
 * EntityInsertionAdapter field.
 */
@SuppressWarnings("unchecked")
public class ProductDao_Impl implements ProductDao {
  /**
   * Database that every statement and query runs against; it also owns the transactions opened by
   * save, delete and deleteAll.
   */
  private final RoomDatabase __db;

  /**
   * Reusable INSERT OR REPLACE writer for the products table, built in the constructor; save hands
   * it all of its products in one call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfProduct;

  /**
   * Shared single-row delete; delete acquires it before binding and releases it afterwards, so the
   * same statement can be handed out again on the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Shared delete of every row with no parameters; it follows the same acquire and release pattern
   * as the single-row delete.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Converts createdAt and updatedAt between Date and a nullable Long; bind and both read paths
   * use this one instance, so the stored number is read back by the converter that wrote it.
   */
  private final DateTypeConverter __dateTypeConverter = new DateTypeConverter();

  /**
   * Packs the types list into one text column and unpacks it again; whatever toString writes must
   * be what toStringList can parse.
   */
  private final StringListTypeConverter __stringListTypeConverter = new StringListTypeConverter();

  /**
   * Used for all thirteen link columns in both directions, so each Link occupies exactly one text
   * column.
   */
  private final LinkTypeConverter __linkTypeConverter = new LinkTypeConverter();

  /**
   * Builds the insertion adapter and both delete statements up front; no SQL runs here, the query
   * text is only supplied when the adapter or a statement asks for it.
   */
  public ProductDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProduct = new EntityInsertionAdapter<Product>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the placeholder numbers used by bind: 1 to 15 are the product's
        // own fields, 16 to 19 the thumbnail, 20 the color, 21 to 33 the links, 34 to 36 the
        // monthly price and 37 to 39 the yearly price. OR REPLACE makes a row that clashes with an
        // existing row on a uniqueness constraint replace that row instead of failing the insert.
        return "INSERT OR REPLACE INTO `products`(`id`,`name`,`description`,`createdAt`,`updatedAt`,`title`,`isActive`,`moviesCount`,`seriesCount`,`playlistsCount`,`sectionsCount`,`categoriesCount`,`customEmailMessage`,`purchaseType`,`types`,`small`,`medium`,`large`,`source`,`color`,`homePage`,`buyPage`,`self`,`site`,`browsePage`,`productPage`,`customers`,`collections`,`series`,`movies`,`playlists`,`sections`,`categories`,`monthlycents`,`monthlycurrency`,`monthlyformatted`,`yearlycents`,`yearlycurrency`,`yearlyformatted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Product value) {
        // The id is bound directly as a number with no NULL branch.
        stmt.bindLong(1, value.getId());
        // Nullable text goes through bindNull when absent, so bindString is only ever given
        // non-null text.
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
        // The converter decides the stored number; a null result, such as one produced for a
        // missing date, is written as NULL.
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
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        final int _tmp_2;
        // The boolean becomes 1 for true and 0 for false; the read paths treat any non-zero value
        // as true.
        _tmp_2 = value.isActive() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        // The five counts are bound without a NULL case, so each count column always receives a
        // number.
        stmt.bindLong(8, value.getMoviesCount());
        stmt.bindLong(9, value.getSeriesCount());
        stmt.bindLong(10, value.getPlaylistsCount());
        stmt.bindLong(11, value.getSectionsCount());
        stmt.bindLong(12, value.getCategoriesCount());
        if (value.getCustomEmailMessage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCustomEmailMessage());
        }
        if (value.getPurchaseType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPurchaseType());
        }
        final String _tmp_3;
        // The whole list is packed into column 15 by the converter; a null result is written as
        // NULL.
        _tmp_3 = __stringListTypeConverter.toString(value.getTypes());
        if (_tmp_3 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_3);
        }
        // A missing thumbnail writes NULL into all four of its columns. On read, four NULL columns
        // rebuild as a null thumbnail, so a thumbnail whose four fields are all null also reads
        // back as null rather than as an empty Thumbnail.
        final Thumbnail _tmpThumbnail = value.getThumbnail();
        if (_tmpThumbnail != null) {
          if (_tmpThumbnail.getSmall() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpThumbnail.getSmall());
          }
          if (_tmpThumbnail.getMedium() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpThumbnail.getMedium());
          }
          if (_tmpThumbnail.getLarge() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpThumbnail.getLarge());
          }
          if (_tmpThumbnail.getSource() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpThumbnail.getSource());
          }
        } else {
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
        }
        // The embedded object maps to the color column alone, so a null embedded object and one
        // with a null color both store NULL and both read back as a null embedded object.
        final ProductEmbedded _tmpEmbedded = value.getEmbedded();
        if (_tmpEmbedded != null) {
          if (_tmpEmbedded.getColor() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpEmbedded.getColor());
          }
        } else {
          stmt.bindNull(20);
        }
        // Each of the thirteen links is converted on its own; the read side rebuilds ProductLinks
        // only when at least one of columns 21 to 33 is not NULL.
        final ProductLinks _tmpLinks = value.getLinks();
        if (_tmpLinks != null) {
          final String _tmp_4;
          // Whatever string the converter returns is stored as is; a null result is written as
          // NULL instead of reaching bindString.
          _tmp_4 = __linkTypeConverter.toString(_tmpLinks.getHomePage());
          if (_tmp_4 == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmp_4);
          }
          final String _tmp_5;
          _tmp_5 = __linkTypeConverter.toString(_tmpLinks.getBuyPage());
          if (_tmp_5 == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmp_5);
          }
          final String _tmp_6;
          _tmp_6 = __linkTypeConverter.toString(_tmpLinks.getSelf());
          if (_tmp_6 == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmp_6);
          }
          final String _tmp_7;
          _tmp_7 = __linkTypeConverter.toString(_tmpLinks.getSite());
          if (_tmp_7 == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmp_7);
          }
          final String _tmp_8;
          _tmp_8 = __linkTypeConverter.toString(_tmpLinks.getBrowsePage());
          if (_tmp_8 == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmp_8);
          }
          final String _tmp_9;
          _tmp_9 = __linkTypeConverter.toString(_tmpLinks.getProductPage());
          if (_tmp_9 == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmp_9);
          }
          final String _tmp_10;
          _tmp_10 = __linkTypeConverter.toString(_tmpLinks.getCustomers());
          if (_tmp_10 == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmp_10);
          }
          final String _tmp_11;
          _tmp_11 = __linkTypeConverter.toString(_tmpLinks.getCollections());
          if (_tmp_11 == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmp_11);
          }
          final String _tmp_12;
          _tmp_12 = __linkTypeConverter.toString(_tmpLinks.getSeries());
          if (_tmp_12 == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmp_12);
          }
          final String _tmp_13;
          _tmp_13 = __linkTypeConverter.toString(_tmpLinks.getMovies());
          if (_tmp_13 == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmp_13);
          }
          final String _tmp_14;
          _tmp_14 = __linkTypeConverter.toString(_tmpLinks.getPlaylists());
          if (_tmp_14 == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmp_14);
          }
          final String _tmp_15;
          _tmp_15 = __linkTypeConverter.toString(_tmpLinks.getSections());
          if (_tmp_15 == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmp_15);
          }
          final String _tmp_16;
          _tmp_16 = __linkTypeConverter.toString(_tmpLinks.getCategories());
          if (_tmp_16 == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _tmp_16);
          }
        } else {
          // Without a links object all thirteen link columns are set to NULL together.
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
        }
        // Prices span six columns, three per period. A present Price always binds its cents as a
        // number, so for rows written here a stored monthly or yearly price never has a NULL cents
        // column.
        final ProductPrice _tmpPrice = value.getPrice();
        if (_tmpPrice != null) {
          final Price _tmpMonthly = _tmpPrice.getMonthly();
          if (_tmpMonthly != null) {
            // Cents has no NULL case, so an amount of zero is stored as 0, not NULL, and the read
            // side still treats this period as present.
            stmt.bindLong(34, _tmpMonthly.getCents());
            if (_tmpMonthly.getCurrency() == null) {
              stmt.bindNull(35);
            } else {
              stmt.bindString(35, _tmpMonthly.getCurrency());
            }
            if (_tmpMonthly.getFormatted() == null) {
              stmt.bindNull(36);
            } else {
              stmt.bindString(36, _tmpMonthly.getFormatted());
            }
          } else {
            // A missing monthly price clears only columns 34 to 36; the yearly columns are still
            // filled from the yearly Price below.
            stmt.bindNull(34);
            stmt.bindNull(35);
            stmt.bindNull(36);
          }
          final Price _tmpYearly = _tmpPrice.getYearly();
          if (_tmpYearly != null) {
            stmt.bindLong(37, _tmpYearly.getCents());
            if (_tmpYearly.getCurrency() == null) {
              stmt.bindNull(38);
            } else {
              stmt.bindString(38, _tmpYearly.getCurrency());
            }
            if (_tmpYearly.getFormatted() == null) {
              stmt.bindNull(39);
            } else {
              stmt.bindString(39, _tmpYearly.getFormatted());
            }
          } else {
            // Likewise a missing yearly price clears columns 37 to 39 and leaves the monthly
            // values as bound above.
            stmt.bindNull(37);
            stmt.bindNull(38);
            stmt.bindNull(39);
          }
        } else {
          // With no ProductPrice at all, both periods are written as NULL, which the read side
          // turns back into a null price.
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
        }
      }
    };
    // One placeholder, bound to the product id by delete.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db)  {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM products WHERE id = ?";
        return _query;
      }
    };
    // No placeholders, so deleteAll executes it without binding anything.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db)  {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM products";
        return _query;
      }
    };
  }

  @Override
  public void save(final Product... products) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfProduct.insert(products);
      // Success is marked only after every insert has returned, so a failure part way through
      // cannot be committed.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the transaction is always closed; it commits only if
      // it was marked successful.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long productId) {
    // The statement is taken before the transaction opens and handed back in the finally block
    // after it closes, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // Index 1 is the only parameter of the delete statement.
      _stmt.bindLong(1, productId);
      // The number of affected rows returned here is not used, so callers cannot tell whether a
      // row existed.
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
      // No binding step, because the statement has no parameters.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends so the next deleteAll call can reuse the statement.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Single<Product> get(final long productId) {
    final String _sql = "SELECT * FROM products WHERE id = ?";
    // The second argument is the number of bind parameters: one, for the id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound now, at call time, so every later subscription queries this same id.
    _statement.bindLong(_argIndex, productId);
    // fromCallable runs the callable again for each subscriber, so every subscription reads the
    // row as it is at that moment.
    return Single.fromCallable(new Callable<Product>() {
      @Override
      public Product call() throws Exception {
        // A new cursor is opened per run and closed in the finally block whether mapping succeeds
        // or throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are found by name; if the table lacks one of them, getColumnIndexOrThrow
          // throws and the Single reports that error.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
          final int _cursorIndexOfMoviesCount = _cursor.getColumnIndexOrThrow("moviesCount");
          final int _cursorIndexOfSeriesCount = _cursor.getColumnIndexOrThrow("seriesCount");
          final int _cursorIndexOfPlaylistsCount = _cursor.getColumnIndexOrThrow("playlistsCount");
          final int _cursorIndexOfSectionsCount = _cursor.getColumnIndexOrThrow("sectionsCount");
          final int _cursorIndexOfCategoriesCount = _cursor.getColumnIndexOrThrow("categoriesCount");
          final int _cursorIndexOfCustomEmailMessage = _cursor.getColumnIndexOrThrow("customEmailMessage");
          final int _cursorIndexOfPurchaseType = _cursor.getColumnIndexOrThrow("purchaseType");
          final int _cursorIndexOfTypes = _cursor.getColumnIndexOrThrow("types");
          final int _cursorIndexOfSmall = _cursor.getColumnIndexOrThrow("small");
          final int _cursorIndexOfMedium = _cursor.getColumnIndexOrThrow("medium");
          final int _cursorIndexOfLarge = _cursor.getColumnIndexOrThrow("large");
          final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
          final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
          final int _cursorIndexOfHomePage = _cursor.getColumnIndexOrThrow("homePage");
          final int _cursorIndexOfBuyPage = _cursor.getColumnIndexOrThrow("buyPage");
          final int _cursorIndexOfSelf = _cursor.getColumnIndexOrThrow("self");
          final int _cursorIndexOfSite = _cursor.getColumnIndexOrThrow("site");
          final int _cursorIndexOfBrowsePage = _cursor.getColumnIndexOrThrow("browsePage");
          final int _cursorIndexOfProductPage = _cursor.getColumnIndexOrThrow("productPage");
          final int _cursorIndexOfCustomers = _cursor.getColumnIndexOrThrow("customers");
          final int _cursorIndexOfCollections = _cursor.getColumnIndexOrThrow("collections");
          final int _cursorIndexOfSeries = _cursor.getColumnIndexOrThrow("series");
          final int _cursorIndexOfMovies = _cursor.getColumnIndexOrThrow("movies");
          final int _cursorIndexOfPlaylists = _cursor.getColumnIndexOrThrow("playlists");
          final int _cursorIndexOfSections = _cursor.getColumnIndexOrThrow("sections");
          final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
          final int _cursorIndexOfMonthlycents = _cursor.getColumnIndexOrThrow("monthlycents");
          final int _cursorIndexOfMonthlycurrency = _cursor.getColumnIndexOrThrow("monthlycurrency");
          final int _cursorIndexOfMonthlyformatted = _cursor.getColumnIndexOrThrow("monthlyformatted");
          final int _cursorIndexOfYearlycents = _cursor.getColumnIndexOrThrow("yearlycents");
          final int _cursorIndexOfYearlycurrency = _cursor.getColumnIndexOrThrow("yearlycurrency");
          final int _cursorIndexOfYearlyformatted = _cursor.getColumnIndexOrThrow("yearlyformatted");
          final Product _result;
          // Only the first row is mapped; an empty result leaves the product null, which is turned
          // into an error below.
          if(_cursor.moveToFirst()) {
            final Thumbnail _tmpThumbnail;
            // The thumbnail is rebuilt when at least one of its four columns is non-NULL. For
            // example, small set and the other three NULL gives a Thumbnail with only small
            // filled, while all four NULL gives no Thumbnail.
            if (!(_cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfSource))) {
              _tmpThumbnail = new Thumbnail();
              final String _tmpSmall;
              _tmpSmall = _cursor.getString(_cursorIndexOfSmall);
              _tmpThumbnail.setSmall(_tmpSmall);
              final String _tmpMedium;
              _tmpMedium = _cursor.getString(_cursorIndexOfMedium);
              _tmpThumbnail.setMedium(_tmpMedium);
              final String _tmpLarge;
              _tmpLarge = _cursor.getString(_cursorIndexOfLarge);
              _tmpThumbnail.setLarge(_tmpLarge);
              final String _tmpSource;
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
              _tmpThumbnail.setSource(_tmpSource);
            } else {
              _tmpThumbnail = null;
            }
            final ProductEmbedded _tmpEmbedded;
            // Color is the embedded object's only column, so this one NULL check decides whether
            // the object exists.
            if (!_cursor.isNull(_cursorIndexOfColor)) {
              _tmpEmbedded = new ProductEmbedded();
              final String _tmpColor;
              _tmpColor = _cursor.getString(_cursorIndexOfColor);
              _tmpEmbedded.setColor(_tmpColor);
            } else {
              _tmpEmbedded = null;
            }
            final ProductLinks _tmpLinks;
            // One non-NULL link column is enough to create ProductLinks; the remaining NULL
            // columns are still passed through toLink, so what they become depends on the
            // converter.
            if (!(_cursor.isNull(_cursorIndexOfHomePage) && _cursor.isNull(_cursorIndexOfBuyPage) && _cursor.isNull(_cursorIndexOfSelf) && _cursor.isNull(_cursorIndexOfSite) && _cursor.isNull(_cursorIndexOfBrowsePage) && _cursor.isNull(_cursorIndexOfProductPage) && _cursor.isNull(_cursorIndexOfCustomers) && _cursor.isNull(_cursorIndexOfCollections) && _cursor.isNull(_cursorIndexOfSeries) && _cursor.isNull(_cursorIndexOfMovies) && _cursor.isNull(_cursorIndexOfPlaylists) && _cursor.isNull(_cursorIndexOfSections) && _cursor.isNull(_cursorIndexOfCategories))) {
              _tmpLinks = new ProductLinks();
              final Link _tmpHomePage;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfHomePage);
              _tmpHomePage = __linkTypeConverter.toLink(_tmp);
              _tmpLinks.setHomePage(_tmpHomePage);
              final Link _tmpBuyPage;
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfBuyPage);
              _tmpBuyPage = __linkTypeConverter.toLink(_tmp_1);
              _tmpLinks.setBuyPage(_tmpBuyPage);
              final Link _tmpSelf;
              final String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfSelf);
              _tmpSelf = __linkTypeConverter.toLink(_tmp_2);
              _tmpLinks.setSelf(_tmpSelf);
              final Link _tmpSite;
              final String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfSite);
              _tmpSite = __linkTypeConverter.toLink(_tmp_3);
              _tmpLinks.setSite(_tmpSite);
              final Link _tmpBrowsePage;
              final String _tmp_4;
              _tmp_4 = _cursor.getString(_cursorIndexOfBrowsePage);
              _tmpBrowsePage = __linkTypeConverter.toLink(_tmp_4);
              _tmpLinks.setBrowsePage(_tmpBrowsePage);
              final Link _tmpProductPage;
              final String _tmp_5;
              _tmp_5 = _cursor.getString(_cursorIndexOfProductPage);
              _tmpProductPage = __linkTypeConverter.toLink(_tmp_5);
              _tmpLinks.setProductPage(_tmpProductPage);
              final Link _tmpCustomers;
              final String _tmp_6;
              _tmp_6 = _cursor.getString(_cursorIndexOfCustomers);
              _tmpCustomers = __linkTypeConverter.toLink(_tmp_6);
              _tmpLinks.setCustomers(_tmpCustomers);
              final Link _tmpCollections;
              final String _tmp_7;
              _tmp_7 = _cursor.getString(_cursorIndexOfCollections);
              _tmpCollections = __linkTypeConverter.toLink(_tmp_7);
              _tmpLinks.setCollections(_tmpCollections);
              final Link _tmpSeries;
              final String _tmp_8;
              _tmp_8 = _cursor.getString(_cursorIndexOfSeries);
              _tmpSeries = __linkTypeConverter.toLink(_tmp_8);
              _tmpLinks.setSeries(_tmpSeries);
              final Link _tmpMovies;
              final String _tmp_9;
              _tmp_9 = _cursor.getString(_cursorIndexOfMovies);
              _tmpMovies = __linkTypeConverter.toLink(_tmp_9);
              _tmpLinks.setMovies(_tmpMovies);
              final Link _tmpPlaylists;
              final String _tmp_10;
              _tmp_10 = _cursor.getString(_cursorIndexOfPlaylists);
              _tmpPlaylists = __linkTypeConverter.toLink(_tmp_10);
              _tmpLinks.setPlaylists(_tmpPlaylists);
              final Link _tmpSections;
              final String _tmp_11;
              _tmp_11 = _cursor.getString(_cursorIndexOfSections);
              _tmpSections = __linkTypeConverter.toLink(_tmp_11);
              _tmpLinks.setSections(_tmpSections);
              final Link _tmpCategories;
              final String _tmp_12;
              _tmp_12 = _cursor.getString(_cursorIndexOfCategories);
              _tmpCategories = __linkTypeConverter.toLink(_tmp_12);
              _tmpLinks.setCategories(_tmpCategories);
            } else {
              _tmpLinks = null;
            }
            final ProductPrice _tmpPrice;
            // The outer check creates a ProductPrice when any of the six price columns is set; the
            // inner checks then decide each period separately, so a row holding only yearly values
            // gives a price whose monthly part is null.
            if (!(_cursor.isNull(_cursorIndexOfMonthlycents) && _cursor.isNull(_cursorIndexOfMonthlycurrency) && _cursor.isNull(_cursorIndexOfMonthlyformatted) && _cursor.isNull(_cursorIndexOfYearlycents) && _cursor.isNull(_cursorIndexOfYearlycurrency) && _cursor.isNull(_cursorIndexOfYearlyformatted))) {
              final Price _tmpMonthly;
              if (!(_cursor.isNull(_cursorIndexOfMonthlycents) && _cursor.isNull(_cursorIndexOfMonthlycurrency) && _cursor.isNull(_cursorIndexOfMonthlyformatted))) {
                final int _tmpCents;
                // For rows written by save, cents is a number whenever this branch runs, because a
                // present Price always binds its cents.
                _tmpCents = _cursor.getInt(_cursorIndexOfMonthlycents);
                final String _tmpCurrency;
                _tmpCurrency = _cursor.getString(_cursorIndexOfMonthlycurrency);
                final String _tmpFormatted;
                _tmpFormatted = _cursor.getString(_cursorIndexOfMonthlyformatted);
                // Price is built through its constructor with cents, currency and formatted text
                // in that order, while the other nested objects are filled through setters.
                _tmpMonthly = new Price(_tmpCents,_tmpCurrency,_tmpFormatted);
              } else {
                _tmpMonthly = null;
              }
              final Price _tmpYearly;
              if (!(_cursor.isNull(_cursorIndexOfYearlycents) && _cursor.isNull(_cursorIndexOfYearlycurrency) && _cursor.isNull(_cursorIndexOfYearlyformatted))) {
                final int _tmpCents_1;
                _tmpCents_1 = _cursor.getInt(_cursorIndexOfYearlycents);
                final String _tmpCurrency_1;
                _tmpCurrency_1 = _cursor.getString(_cursorIndexOfYearlycurrency);
                final String _tmpFormatted_1;
                _tmpFormatted_1 = _cursor.getString(_cursorIndexOfYearlyformatted);
                _tmpYearly = new Price(_tmpCents_1,_tmpCurrency_1,_tmpFormatted_1);
              } else {
                _tmpYearly = null;
              }
              _tmpPrice = new ProductPrice(_tmpMonthly,_tmpYearly);
            } else {
              _tmpPrice = null;
            }
            // The nested objects are prepared first and attached after the scalar fields have been
            // copied.
            _result = new Product();
            final long _tmpId;
            // The id is read as a long with no NULL check.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _result.setDescription(_tmpDescription);
            final Long _tmpCreatedAt;
            // A NULL date column becomes a null Long before conversion rather than a call to
            // getLong on NULL.
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            final Date _tmp_13;
            _tmp_13 = __dateTypeConverter.toDate(_tmpCreatedAt);
            _result.setCreatedAt(_tmp_13);
            final Long _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            final Date _tmp_14;
            _tmp_14 = __dateTypeConverter.toDate(_tmpUpdatedAt);
            _result.setUpdatedAt(_tmp_14);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(_tmpTitle);
            final boolean _tmpIsActive;
            final int _tmp_15;
            _tmp_15 = _cursor.getInt(_cursorIndexOfIsActive);
            // Any non-zero stored value reads as true, matching the 1 or 0 written by bind.
            _tmpIsActive = _tmp_15 != 0;
            _result.setActive(_tmpIsActive);
            final int _tmpMoviesCount;
            _tmpMoviesCount = _cursor.getInt(_cursorIndexOfMoviesCount);
            _result.setMoviesCount(_tmpMoviesCount);
            final int _tmpSeriesCount;
            _tmpSeriesCount = _cursor.getInt(_cursorIndexOfSeriesCount);
            _result.setSeriesCount(_tmpSeriesCount);
            final int _tmpPlaylistsCount;
            _tmpPlaylistsCount = _cursor.getInt(_cursorIndexOfPlaylistsCount);
            _result.setPlaylistsCount(_tmpPlaylistsCount);
            final int _tmpSectionsCount;
            _tmpSectionsCount = _cursor.getInt(_cursorIndexOfSectionsCount);
            _result.setSectionsCount(_tmpSectionsCount);
            final int _tmpCategoriesCount;
            _tmpCategoriesCount = _cursor.getInt(_cursorIndexOfCategoriesCount);
            _result.setCategoriesCount(_tmpCategoriesCount);
            final String _tmpCustomEmailMessage;
            _tmpCustomEmailMessage = _cursor.getString(_cursorIndexOfCustomEmailMessage);
            _result.setCustomEmailMessage(_tmpCustomEmailMessage);
            final String _tmpPurchaseType;
            _tmpPurchaseType = _cursor.getString(_cursorIndexOfPurchaseType);
            _result.setPurchaseType(_tmpPurchaseType);
            final List<String> _tmpTypes;
            final String _tmp_16;
            _tmp_16 = _cursor.getString(_cursorIndexOfTypes);
            // The types text is unpacked by the same converter instance that packed it in bind.
            _tmpTypes = __stringListTypeConverter.toStringList(_tmp_16);
            _result.setTypes(_tmpTypes);
            _result.setThumbnail(_tmpThumbnail);
            _result.setEmbedded(_tmpEmbedded);
            _result.setLinks(_tmpLinks);
            _result.setPrice(_tmpPrice);
          } else {
            _result = null;
          }
          // Throwing inside the callable is how the Single reports that no row matched.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closing the cursor does not release the query object; that happens only in finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Product> all() {
    final String _sql = "SELECT * FROM products";
    // Zero bind parameters, since this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Unlike get, the query runs immediately, so both the cursor and the query object are freed in
    // this method's finally block.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
      final int _cursorIndexOfMoviesCount = _cursor.getColumnIndexOrThrow("moviesCount");
      final int _cursorIndexOfSeriesCount = _cursor.getColumnIndexOrThrow("seriesCount");
      final int _cursorIndexOfPlaylistsCount = _cursor.getColumnIndexOrThrow("playlistsCount");
      final int _cursorIndexOfSectionsCount = _cursor.getColumnIndexOrThrow("sectionsCount");
      final int _cursorIndexOfCategoriesCount = _cursor.getColumnIndexOrThrow("categoriesCount");
      final int _cursorIndexOfCustomEmailMessage = _cursor.getColumnIndexOrThrow("customEmailMessage");
      final int _cursorIndexOfPurchaseType = _cursor.getColumnIndexOrThrow("purchaseType");
      final int _cursorIndexOfTypes = _cursor.getColumnIndexOrThrow("types");
      final int _cursorIndexOfSmall = _cursor.getColumnIndexOrThrow("small");
      final int _cursorIndexOfMedium = _cursor.getColumnIndexOrThrow("medium");
      final int _cursorIndexOfLarge = _cursor.getColumnIndexOrThrow("large");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
      final int _cursorIndexOfHomePage = _cursor.getColumnIndexOrThrow("homePage");
      final int _cursorIndexOfBuyPage = _cursor.getColumnIndexOrThrow("buyPage");
      final int _cursorIndexOfSelf = _cursor.getColumnIndexOrThrow("self");
      final int _cursorIndexOfSite = _cursor.getColumnIndexOrThrow("site");
      final int _cursorIndexOfBrowsePage = _cursor.getColumnIndexOrThrow("browsePage");
      final int _cursorIndexOfProductPage = _cursor.getColumnIndexOrThrow("productPage");
      final int _cursorIndexOfCustomers = _cursor.getColumnIndexOrThrow("customers");
      final int _cursorIndexOfCollections = _cursor.getColumnIndexOrThrow("collections");
      final int _cursorIndexOfSeries = _cursor.getColumnIndexOrThrow("series");
      final int _cursorIndexOfMovies = _cursor.getColumnIndexOrThrow("movies");
      final int _cursorIndexOfPlaylists = _cursor.getColumnIndexOrThrow("playlists");
      final int _cursorIndexOfSections = _cursor.getColumnIndexOrThrow("sections");
      final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
      final int _cursorIndexOfMonthlycents = _cursor.getColumnIndexOrThrow("monthlycents");
      final int _cursorIndexOfMonthlycurrency = _cursor.getColumnIndexOrThrow("monthlycurrency");
      final int _cursorIndexOfMonthlyformatted = _cursor.getColumnIndexOrThrow("monthlyformatted");
      final int _cursorIndexOfYearlycents = _cursor.getColumnIndexOrThrow("yearlycents");
      final int _cursorIndexOfYearlycurrency = _cursor.getColumnIndexOrThrow("yearlycurrency");
      final int _cursorIndexOfYearlyformatted = _cursor.getColumnIndexOrThrow("yearlyformatted");
      // The list is presized to the row count, so adding items never has to grow it.
      final List<Product> _result = new ArrayList<Product>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row once, including the
      // first.
      while(_cursor.moveToNext()) {
        final Product _item;
        final Thumbnail _tmpThumbnail;
        // Each row rebuilds its nested objects by the same all-NULL rules as get; a row with all
        // four thumbnail columns NULL gets a null thumbnail.
        if (!(_cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfSource))) {
          _tmpThumbnail = new Thumbnail();
          final String _tmpSmall;
          _tmpSmall = _cursor.getString(_cursorIndexOfSmall);
          _tmpThumbnail.setSmall(_tmpSmall);
          final String _tmpMedium;
          _tmpMedium = _cursor.getString(_cursorIndexOfMedium);
          _tmpThumbnail.setMedium(_tmpMedium);
          final String _tmpLarge;
          _tmpLarge = _cursor.getString(_cursorIndexOfLarge);
          _tmpThumbnail.setLarge(_tmpLarge);
          final String _tmpSource;
          _tmpSource = _cursor.getString(_cursorIndexOfSource);
          _tmpThumbnail.setSource(_tmpSource);
        } else {
          _tmpThumbnail = null;
        }
        final ProductEmbedded _tmpEmbedded;
        if (!_cursor.isNull(_cursorIndexOfColor)) {
          _tmpEmbedded = new ProductEmbedded();
          final String _tmpColor;
          _tmpColor = _cursor.getString(_cursorIndexOfColor);
          _tmpEmbedded.setColor(_tmpColor);
        } else {
          _tmpEmbedded = null;
        }
        final ProductLinks _tmpLinks;
        // As with the thumbnail, a single non-NULL column among the thirteen creates the links
        // object.
        if (!(_cursor.isNull(_cursorIndexOfHomePage) && _cursor.isNull(_cursorIndexOfBuyPage) && _cursor.isNull(_cursorIndexOfSelf) && _cursor.isNull(_cursorIndexOfSite) && _cursor.isNull(_cursorIndexOfBrowsePage) && _cursor.isNull(_cursorIndexOfProductPage) && _cursor.isNull(_cursorIndexOfCustomers) && _cursor.isNull(_cursorIndexOfCollections) && _cursor.isNull(_cursorIndexOfSeries) && _cursor.isNull(_cursorIndexOfMovies) && _cursor.isNull(_cursorIndexOfPlaylists) && _cursor.isNull(_cursorIndexOfSections) && _cursor.isNull(_cursorIndexOfCategories))) {
          _tmpLinks = new ProductLinks();
          final Link _tmpHomePage;
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfHomePage);
          _tmpHomePage = __linkTypeConverter.toLink(_tmp);
          _tmpLinks.setHomePage(_tmpHomePage);
          final Link _tmpBuyPage;
          final String _tmp_1;
          _tmp_1 = _cursor.getString(_cursorIndexOfBuyPage);
          _tmpBuyPage = __linkTypeConverter.toLink(_tmp_1);
          _tmpLinks.setBuyPage(_tmpBuyPage);
          final Link _tmpSelf;
          final String _tmp_2;
          _tmp_2 = _cursor.getString(_cursorIndexOfSelf);
          _tmpSelf = __linkTypeConverter.toLink(_tmp_2);
          _tmpLinks.setSelf(_tmpSelf);
          final Link _tmpSite;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfSite);
          _tmpSite = __linkTypeConverter.toLink(_tmp_3);
          _tmpLinks.setSite(_tmpSite);
          final Link _tmpBrowsePage;
          final String _tmp_4;
          _tmp_4 = _cursor.getString(_cursorIndexOfBrowsePage);
          _tmpBrowsePage = __linkTypeConverter.toLink(_tmp_4);
          _tmpLinks.setBrowsePage(_tmpBrowsePage);
          final Link _tmpProductPage;
          final String _tmp_5;
          _tmp_5 = _cursor.getString(_cursorIndexOfProductPage);
          _tmpProductPage = __linkTypeConverter.toLink(_tmp_5);
          _tmpLinks.setProductPage(_tmpProductPage);
          final Link _tmpCustomers;
          final String _tmp_6;
          _tmp_6 = _cursor.getString(_cursorIndexOfCustomers);
          _tmpCustomers = __linkTypeConverter.toLink(_tmp_6);
          _tmpLinks.setCustomers(_tmpCustomers);
          final Link _tmpCollections;
          final String _tmp_7;
          _tmp_7 = _cursor.getString(_cursorIndexOfCollections);
          _tmpCollections = __linkTypeConverter.toLink(_tmp_7);
          _tmpLinks.setCollections(_tmpCollections);
          final Link _tmpSeries;
          final String _tmp_8;
          _tmp_8 = _cursor.getString(_cursorIndexOfSeries);
          _tmpSeries = __linkTypeConverter.toLink(_tmp_8);
          _tmpLinks.setSeries(_tmpSeries);
          final Link _tmpMovies;
          final String _tmp_9;
          _tmp_9 = _cursor.getString(_cursorIndexOfMovies);
          _tmpMovies = __linkTypeConverter.toLink(_tmp_9);
          _tmpLinks.setMovies(_tmpMovies);
          final Link _tmpPlaylists;
          final String _tmp_10;
          _tmp_10 = _cursor.getString(_cursorIndexOfPlaylists);
          _tmpPlaylists = __linkTypeConverter.toLink(_tmp_10);
          _tmpLinks.setPlaylists(_tmpPlaylists);
          final Link _tmpSections;
          final String _tmp_11;
          _tmp_11 = _cursor.getString(_cursorIndexOfSections);
          _tmpSections = __linkTypeConverter.toLink(_tmp_11);
          _tmpLinks.setSections(_tmpSections);
          final Link _tmpCategories;
          final String _tmp_12;
          _tmp_12 = _cursor.getString(_cursorIndexOfCategories);
          _tmpCategories = __linkTypeConverter.toLink(_tmp_12);
          _tmpLinks.setCategories(_tmpCategories);
        } else {
          _tmpLinks = null;
        }
        final ProductPrice _tmpPrice;
        // Same two-level price check as get: the ProductPrice exists if any of the six columns is
        // set, and each period is then decided on its own.
        if (!(_cursor.isNull(_cursorIndexOfMonthlycents) && _cursor.isNull(_cursorIndexOfMonthlycurrency) && _cursor.isNull(_cursorIndexOfMonthlyformatted) && _cursor.isNull(_cursorIndexOfYearlycents) && _cursor.isNull(_cursorIndexOfYearlycurrency) && _cursor.isNull(_cursorIndexOfYearlyformatted))) {
          final Price _tmpMonthly;
          if (!(_cursor.isNull(_cursorIndexOfMonthlycents) && _cursor.isNull(_cursorIndexOfMonthlycurrency) && _cursor.isNull(_cursorIndexOfMonthlyformatted))) {
            final int _tmpCents;
            _tmpCents = _cursor.getInt(_cursorIndexOfMonthlycents);
            final String _tmpCurrency;
            _tmpCurrency = _cursor.getString(_cursorIndexOfMonthlycurrency);
            final String _tmpFormatted;
            _tmpFormatted = _cursor.getString(_cursorIndexOfMonthlyformatted);
            _tmpMonthly = new Price(_tmpCents,_tmpCurrency,_tmpFormatted);
          } else {
            _tmpMonthly = null;
          }
          final Price _tmpYearly;
          if (!(_cursor.isNull(_cursorIndexOfYearlycents) && _cursor.isNull(_cursorIndexOfYearlycurrency) && _cursor.isNull(_cursorIndexOfYearlyformatted))) {
            final int _tmpCents_1;
            _tmpCents_1 = _cursor.getInt(_cursorIndexOfYearlycents);
            final String _tmpCurrency_1;
            _tmpCurrency_1 = _cursor.getString(_cursorIndexOfYearlycurrency);
            final String _tmpFormatted_1;
            _tmpFormatted_1 = _cursor.getString(_cursorIndexOfYearlyformatted);
            _tmpYearly = new Price(_tmpCents_1,_tmpCurrency_1,_tmpFormatted_1);
          } else {
            _tmpYearly = null;
          }
          _tmpPrice = new ProductPrice(_tmpMonthly,_tmpYearly);
        } else {
          _tmpPrice = null;
        }
        // A new Product is created for each row, so list items share no objects.
        _item = new Product();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final Long _tmpCreatedAt;
        // A NULL date column becomes a null Long before it reaches the converter.
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        final Date _tmp_13;
        _tmp_13 = __dateTypeConverter.toDate(_tmpCreatedAt);
        _item.setCreatedAt(_tmp_13);
        final Long _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        final Date _tmp_14;
        _tmp_14 = __dateTypeConverter.toDate(_tmpUpdatedAt);
        _item.setUpdatedAt(_tmp_14);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final boolean _tmpIsActive;
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfIsActive);
        // Any non-zero value reads as true.
        _tmpIsActive = _tmp_15 != 0;
        _item.setActive(_tmpIsActive);
        final int _tmpMoviesCount;
        _tmpMoviesCount = _cursor.getInt(_cursorIndexOfMoviesCount);
        _item.setMoviesCount(_tmpMoviesCount);
        final int _tmpSeriesCount;
        _tmpSeriesCount = _cursor.getInt(_cursorIndexOfSeriesCount);
        _item.setSeriesCount(_tmpSeriesCount);
        final int _tmpPlaylistsCount;
        _tmpPlaylistsCount = _cursor.getInt(_cursorIndexOfPlaylistsCount);
        _item.setPlaylistsCount(_tmpPlaylistsCount);
        final int _tmpSectionsCount;
        _tmpSectionsCount = _cursor.getInt(_cursorIndexOfSectionsCount);
        _item.setSectionsCount(_tmpSectionsCount);
        final int _tmpCategoriesCount;
        _tmpCategoriesCount = _cursor.getInt(_cursorIndexOfCategoriesCount);
        _item.setCategoriesCount(_tmpCategoriesCount);
        final String _tmpCustomEmailMessage;
        _tmpCustomEmailMessage = _cursor.getString(_cursorIndexOfCustomEmailMessage);
        _item.setCustomEmailMessage(_tmpCustomEmailMessage);
        final String _tmpPurchaseType;
        _tmpPurchaseType = _cursor.getString(_cursorIndexOfPurchaseType);
        _item.setPurchaseType(_tmpPurchaseType);
        final List<String> _tmpTypes;
        final String _tmp_16;
        _tmp_16 = _cursor.getString(_cursorIndexOfTypes);
        // Unpacked by the converter that packed the list in bind.
        _tmpTypes = __stringListTypeConverter.toStringList(_tmp_16);
        _item.setTypes(_tmpTypes);
        _item.setThumbnail(_tmpThumbnail);
        _item.setEmbedded(_tmpEmbedded);
        _item.setLinks(_tmpLinks);
        _item.setPrice(_tmpPrice);
        // Items are appended in cursor order.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query object goes back to the pool only after all rows have been read and the cursor
      // is closed.
      _statement.release();
    }
  }
}
