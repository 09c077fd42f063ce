/*
 * Implements the app's Room database, which holds fourteen tables of catalog, purchase,
 * offline-download and analytics data. It builds the open helper that creates the tables on a new
 * file, checks their layout after a version change and sets up each connection on open. It can
 * wipe every table in one transaction and gives out one lazily built DAO per table group.
 * RoomDatabase calls createOpenHelper and createInvalidationTracker while it initialises. The
 * CREATE statements, validateMigration and the tracker's table list all describe the same fourteen
 * tables and have to change together. Each DAO getter builds its DAO with this database instance
 * and caches it in a volatile field, guarded by the lock on this object.
 */
package tv.vhx.api.client.local;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.os.Build;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import tv.vhx.api.analytics.local.AnalyticsPlatformEventDao;
import tv.vhx.api.analytics.local.AnalyticsPlatformEventDao_Impl;
import tv.vhx.api.analytics.local.AnalyticsVideoEventDao;
import tv.vhx.api.analytics.local.AnalyticsVideoEventDao_Impl;
import tv.vhx.api.client.local.collection.CollectionDao;
import tv.vhx.api.client.local.collection.CollectionDao_Impl;
import tv.vhx.api.client.local.collection.CollectionEmbeddedDao;
import tv.vhx.api.client.local.collection.CollectionEmbeddedDao_Impl;
import tv.vhx.api.client.local.item.ItemRelationshipDao;
import tv.vhx.api.client.local.item.ItemRelationshipDao_Impl;
import tv.vhx.api.client.local.product.ProductDao;
import tv.vhx.api.client.local.product.ProductDao_Impl;
import tv.vhx.api.client.local.purchase.PurchaseDao;
import tv.vhx.api.client.local.purchase.PurchaseDao_Impl;
import tv.vhx.api.client.local.purchase.PurchaseItemDao;
import tv.vhx.api.client.local.purchase.PurchaseItemDao_Impl;
import tv.vhx.api.client.local.video.OfflineVideoDao;
import tv.vhx.api.client.local.video.OfflineVideoDao_Impl;
import tv.vhx.api.client.local.video.VideoDao;
import tv.vhx.api.client.local.video.VideoDao_Impl;
import tv.vhx.api.client.local.video.files.VideoFileDao;
import tv.vhx.api.client.local.video.files.VideoFileDao_Impl;
import tv.vhx.api.client.local.video.playstate.PlayStateDao;
import tv.vhx.api.client.local.video.playstate.PlayStateDao_Impl;
import tv.vhx.api.client.local.video.subtitle.OfflineSubtitleDao;
import tv.vhx.api.client.local.video.subtitle.OfflineSubtitleDao_Impl;
import tv.vhx.api.client.local.video.subtitle.SubtitleDao;
import tv.vhx.api.client.local.video.subtitle.SubtitleDao_Impl;

/**
 * Concrete database for VimeoOttDatabase. Foreign keys tie subtitles, playstates and video_files
 * to videos, offline_subtitles to offline_videos, and purchase_items to purchases, and every one
 * of them cascades deletes. The other tables have no links. The fourteen volatile fields start
 * null, and each is assigned once, inside the lock on this object, the first time its getter runs.
 */
@SuppressWarnings("unchecked")
public class VimeoOttDatabase_Impl extends VimeoOttDatabase {
  /**
   * Cached products DAO. It is volatile because products() reads it without the lock, and a thread
   * that sees it non-null must also see a fully built ProductDao_Impl.
   */
  private volatile ProductDao _productDao;

  /**
   * Cached PurchaseDao; stays null until purchases() first runs, then is kept for the life of this
   * database object.
   */
  private volatile PurchaseDao _purchaseDao;

  /**
   * Cached PurchaseItemDao, handed out by purchaseInfos(); it follows the same write-once rule as
   * the other fields.
   */
  private volatile PurchaseItemDao _purchaseItemDao;

  /**
   * Cached CollectionDao backing collections().
   */
  private volatile CollectionDao _collectionDao;

  /**
   * Cached CollectionEmbeddedDao, returned by collectionsEmbedded().
   */
  private volatile CollectionEmbeddedDao _collectionEmbeddedDao;

  /**
   * Cached VideoDao behind videos().
   */
  private volatile VideoDao _videoDao;

  /**
   * Cached VideoFileDao behind videoFiles().
   */
  private volatile VideoFileDao _videoFileDao;

  /**
   * Cached SubtitleDao behind subtitles().
   */
  private volatile SubtitleDao _subtitleDao;

  /**
   * Cached PlayStateDao behind playStates().
   */
  private volatile PlayStateDao _playStateDao;

  /**
   * Cached ItemRelationshipDao, returned by items().
   */
  private volatile ItemRelationshipDao _itemRelationshipDao;

  /**
   * Cached OfflineVideoDao behind offlineVideos().
   */
  private volatile OfflineVideoDao _offlineVideoDao;

  /**
   * Cached OfflineSubtitleDao behind offlineSubtitles().
   */
  private volatile OfflineSubtitleDao _offlineSubtitleDao;

  /**
   * Cached AnalyticsPlatformEventDao behind analyticsPlatformEvents().
   */
  private volatile AnalyticsPlatformEventDao _analyticsPlatformEventDao;

  /**
   * Cached AnalyticsVideoEventDao behind analyticsVideoEvents().
   */
  private volatile AnalyticsVideoEventDao _analyticsVideoEventDao;

  /**
   * RoomDatabase calls this once, during initialisation, with the builder's configuration. The
   * helper returned here is the one getOpenHelper() later yields, so every DAO query and
   * clearAllTables goes through it. Nothing is opened yet: the callbacks below run on the first
   * request for a readable or writable database.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate for schema version 4. RoomOpenHelper compares the identity hash stored in
    // room_master_table with the first string passed after this delegate, and also accepts the
    // second, legacy-format string. On a version change it runs the configured migrations and then
    // validateMigration. If destructive fallback applies, it calls dropAllTables and then
    // createAllTables instead.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      // Runs for a brand-new file, or after dropAllTables during destructive fallback. IF NOT
      // EXISTS makes a table statement harmless when the table is already there, but it never
      // adjusts a table whose columns differ from the ones listed.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Products are keyed by an id supplied from outside, with no AUTOINCREMENT, so a plain
        // INSERT of an existing id fails; duplicates depend on the DAO's conflict strategy. types
        // is the only NOT NULL text column. The monthly and yearly cents columns are nullable, so
        // a product can store NULL for either price.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `products` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `title` TEXT, `isActive` INTEGER NOT NULL, `moviesCount` INTEGER NOT NULL, `seriesCount` INTEGER NOT NULL, `playlistsCount` INTEGER NOT NULL, `sectionsCount` INTEGER NOT NULL, `categoriesCount` INTEGER NOT NULL, `customEmailMessage` TEXT, `purchaseType` TEXT, `types` TEXT NOT NULL, `small` TEXT, `medium` TEXT, `large` TEXT, `source` TEXT, `color` TEXT, `homePage` TEXT, `buyPage` TEXT, `self` TEXT, `site` TEXT, `browsePage` TEXT, `productPage` TEXT, `customers` TEXT, `collections` TEXT, `series` TEXT, `movies` TEXT, `playlists` TEXT, `sections` TEXT, `categories` TEXT, `monthlycents` INTEGER, `monthlycurrency` TEXT, `monthlyformatted` TEXT, `yearlycents` INTEGER, `yearlycurrency` TEXT, `yearlyformatted` TEXT, PRIMARY KEY(`id`))");
        // Unlike products, name and type must be non-null here. Every count and flag column is a
        // NOT NULL integer, so zero must be written explicitly rather than left NULL. The
        // thumbnail and banner columns are all nullable text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `collections` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `slug` TEXT, `hasFreeVideos` INTEGER NOT NULL, `type` TEXT NOT NULL, `itemsCount` INTEGER NOT NULL, `filesCount` INTEGER NOT NULL, `videosCount` INTEGER NOT NULL, `seasonsCount` INTEGER NOT NULL, `isFeatured` INTEGER NOT NULL, `thumbnailsmall` TEXT, `thumbnailmedium` TEXT, `thumbnaillarge` TEXT, `thumbnailsource` TEXT, `bannersmall` TEXT, `bannermedium` TEXT, `bannerlarge` TEXT, `bannersource` TEXT, `self` TEXT, `items` TEXT, `collectionPage` TEXT, PRIMARY KEY(`id`))");
        // collectionId alone is the key, so each collection holds at most one trailerId and a
        // second row for the same collection conflicts. There is no foreign key to collections, so
        // deleting a collection leaves its row here untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `collections_embedded` (`collectionId` INTEGER NOT NULL, `trailerId` INTEGER NOT NULL, PRIMARY KEY(`collectionId`))");
        // videos is the parent of subtitles, playstates and video_files through their videoId
        // foreign keys. Once onOpen enables foreign keys, deleting a video also deletes its rows
        // in those three tables. video_linksself and formatted are required, and scheduledAt is
        // the only nullable INTEGER column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `videos` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `title` TEXT, `status` TEXT, `uri` TEXT, `isDrmEnabled` INTEGER NOT NULL, `isFree` INTEGER NOT NULL, `shortDescription` TEXT, `isCommentingEnabled` INTEGER NOT NULL, `isLiveStream` INTEGER NOT NULL, `liveStatus` TEXT, `scheduledAt` INTEGER, `small` TEXT, `medium` TEXT, `large` TEXT, `source` TEXT, `video_linkscomments` TEXT, `video_linksfiles` TEXT, `video_linksself` TEXT NOT NULL, `video_linkssite` TEXT, `video_linksvideoPage` TEXT, `video_linksadvertising` TEXT, `seconds` INTEGER NOT NULL, `formatted` TEXT NOT NULL, `seriesName` TEXT, `playlistName` TEXT, `customAdLink` TEXT, `movieName` TEXT, `merchant` TEXT, `assetId` TEXT, `href` TEXT, PRIMARY KEY(`id`))");
        // With AUTOINCREMENT, SQLite gives a row inserted without an id a value larger than any id
        // this table has used, and never reuses the id of a deleted row. Each subtitle cascades
        // away with its video.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `subtitles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `videoId` INTEGER NOT NULL, `label` TEXT, `language` TEXT, `languageCode` TEXT, `kind` TEXT, `_linkssrt` TEXT, `_linksvtt` TEXT, FOREIGN KEY(`videoId`) REFERENCES `videos`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // videoId is both the primary key and the foreign key, so there is at most one saved state
        // per video, and it is removed when that video is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `playstates` (`videoId` INTEGER NOT NULL, `timeCodeInSeconds` INTEGER NOT NULL, `durationInSeconds` INTEGER NOT NULL, `platform` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`videoId`), FOREIGN KEY(`videoId`) REFERENCES `videos`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The id comes from outside, and videoId links each file to its video with cascading
        // delete. Every other column, including bytes and both timestamps, accepts NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_files` (`id` INTEGER NOT NULL, `videoId` INTEGER NOT NULL, `format` TEXT, `method` TEXT, `quality` TEXT, `mimeType` TEXT, `createdAt` INTEGER, `updatedAt` INTEGER, `codec` TEXT, `bytes` INTEGER, `formatted` TEXT, `self` TEXT, `video` TEXT, `source` TEXT, `signature` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`videoId`) REFERENCES `videos`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The composite key (parent_id, parent_type, child_position) allows one child per slot.
        // Rows (7,1,0) and (7,2,0), given as parent_id, parent_type, child_position, can coexist,
        // but a second (7,1,0) conflicts. child_id is not in the key, so the same child can fill
        // several positions. There are no foreign keys, so these links outlive the rows they name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `item_relationships` (`parent_id` INTEGER NOT NULL, `child_id` INTEGER NOT NULL, `parent_type` INTEGER NOT NULL, `child_type` INTEGER NOT NULL, `child_position` INTEGER NOT NULL, PRIMARY KEY(`parent_id`, `parent_type`, `child_position`))");
        // Keyed by id with no foreign key to videos, so deleting catalog videos never removes a
        // download row. offlineLicenseId is the only BLOB column in the schema. The byte counters,
        // downloadOrder, reason and status are NOT NULL integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `offline_videos` (`id` INTEGER NOT NULL, `path` TEXT, `format` TEXT NOT NULL, `quality` TEXT NOT NULL, `mimeType` TEXT, `videoTitle` TEXT NOT NULL, `duration` INTEGER NOT NULL, `currentBytes` INTEGER NOT NULL, `totalBytes` INTEGER NOT NULL, `thumbnailUrl` TEXT NOT NULL, `downloadId` INTEGER NOT NULL, `licenseUrl` TEXT, `assetId` TEXT, `merchant` TEXT, `offlineLicenseId` BLOB, `qualitySelfUrl` TEXT NOT NULL, `method` TEXT NOT NULL, `codec` TEXT NOT NULL, `drmExpirationDate` INTEGER NOT NULL, `parentName` TEXT, `downloadOrder` INTEGER NOT NULL, `reason` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // References offline_videos rather than videos, so removing a download row also removes
        // its subtitle rows. The status and path columns come first, but column order does not
        // matter to validateMigration, which matches columns by name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `offline_subtitles` (`srtDownloadStatus` INTEGER NOT NULL, `vttDownloadStatus` INTEGER NOT NULL, `srtPath` TEXT, `vttPath` TEXT, `id` INTEGER NOT NULL, `offlineVideoId` INTEGER NOT NULL, `label` TEXT, `language` TEXT, `languageCode` TEXT, `kind` TEXT, `_linkssrt` TEXT, `_linksvtt` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`offlineVideoId`) REFERENCES `offline_videos`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes the foreign key column, so lookups and cascading deletes by offlineVideoId do
        // not need a full scan. validateMigration expects exactly this name, non-unique, on this
        // one column.
        _db.execSQL("CREATE  INDEX `index_offline_subtitles_offlineVideoId` ON `offline_subtitles` (`offlineVideoId`)");
        // expiresAt may be NULL, but lastApiSync, expiresInDays and videosCount are NOT NULL
        // integers, so every purchase row stores a value for each of them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `purchasedAt` INTEGER NOT NULL, `expiresAt` INTEGER, `lastApiSync` INTEGER NOT NULL, `expiresInDays` INTEGER NOT NULL, `purchaseType` TEXT, `videosCount` INTEGER NOT NULL, `small` TEXT, `medium` TEXT, `large` TEXT, `source` TEXT, `self` TEXT, `site` TEXT, `homePage` TEXT, `videos` TEXT, `customers` TEXT, PRIMARY KEY(`id`))");
        // The key (purchase_id, item_id) lists an item at most once per purchase, whatever its
        // item_type. Deleting the purchase row deletes all of its item rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchase_items` (`purchase_id` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `item_type` TEXT NOT NULL, PRIMARY KEY(`purchase_id`, `item_id`), FOREIGN KEY(`purchase_id`) REFERENCES `purchases`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // An event log with AUTOINCREMENT ids. videoId and subscriptionId are nullable, so an
        // event without either can still be stored. There is no foreign key, so events outlive the
        // video they mention.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `platform_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `platformId` INTEGER NOT NULL, `userId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `sessionId` TEXT NOT NULL, `device` TEXT NOT NULL, `platform` TEXT NOT NULL, `platformVersion` TEXT NOT NULL, `view` TEXT NOT NULL, `productId` INTEGER NOT NULL, `videoId` INTEGER, `subscriptionId` TEXT)");
        // Shares the identifying columns of platform_events, but here videoId is required and
        // there is no view or productId column. The is-prefixed flags are INTEGER columns, because
        // SQLite has no boolean type.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `platformId` INTEGER NOT NULL, `userId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `sessionId` TEXT NOT NULL, `device` TEXT NOT NULL, `platform` TEXT NOT NULL, `platformVersion` TEXT NOT NULL, `seconds` INTEGER NOT NULL, `videoId` INTEGER NOT NULL, `currentSrc` TEXT NOT NULL, `currentType` TEXT NOT NULL, `currentSubtitle` TEXT NOT NULL, `timecode` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `isDrm` INTEGER NOT NULL, `isFullscreen` INTEGER NOT NULL, `isLive` INTEGER NOT NULL, `isTrailer` INTEGER NOT NULL, `isChromecast` INTEGER NOT NULL)");
        // Room's bookkeeping table, holding one row with id 42 whose identity_hash RoomOpenHelper
        // reads on every open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE means running this again after destructive fallback overwrites row 42
        // rather than adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"99c75c25448f4c308604406925f2eecb\")");
      }

      // Destructive fallback calls this before createAllTables. It drops the fourteen data tables
      // but keeps room_master_table, whose row createAllTables writes again. IF EXISTS lets it run
      // against a file where some of these tables are missing.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `products`");
        _db.execSQL("DROP TABLE IF EXISTS `collections`");
        _db.execSQL("DROP TABLE IF EXISTS `collections_embedded`");
        _db.execSQL("DROP TABLE IF EXISTS `videos`");
        _db.execSQL("DROP TABLE IF EXISTS `subtitles`");
        _db.execSQL("DROP TABLE IF EXISTS `playstates`");
        _db.execSQL("DROP TABLE IF EXISTS `video_files`");
        _db.execSQL("DROP TABLE IF EXISTS `item_relationships`");
        _db.execSQL("DROP TABLE IF EXISTS `offline_videos`");
        _db.execSQL("DROP TABLE IF EXISTS `offline_subtitles`");
        _db.execSQL("DROP TABLE IF EXISTS `purchases`");
        _db.execSQL("DROP TABLE IF EXISTS `purchase_items`");
        _db.execSQL("DROP TABLE IF EXISTS `platform_events`");
        _db.execSQL("DROP TABLE IF EXISTS `video_events`");
      }

      // Runs once for a new file, after the tables exist. It only forwards to callbacks added on
      // the database builder, in the order they were added.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when the builder added no callbacks, so the null check stops a
        // NullPointerException.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create, upgrade or validation, which makes it the place for
      // per-connection setup.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps this connection in the inherited mDatabase field, which RoomDatabase uses to tell
        // whether the database is open.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares change tracking on this connection for the tables listed in
        // createInvalidationTracker. Because it runs before the user callbacks, writes made by a
        // callback are already tracked.
        internalInitInvalidationTracker(_db);
        // Builder callbacks see the connection only after foreign keys and tracking are in place.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations have brought an older file up to version 4. For each of the fourteen
      // tables it builds the expected TableInfo and compares it with the live table. The first
      // mismatch throws IllegalStateException and the open fails. Any change to a CREATE statement
      // above needs the same change here, or every migrated database fails this check while new
      // installs still work.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The initial capacity equals the column count, 39 for products. Each Column takes a name,
        // a SQLite type, a not-null flag and a primary-key position, where 0 means the column is
        // not in the key and 1 is the first key column.
        final HashMap<String, TableInfo.Column> _columnsProducts = new HashMap<String, TableInfo.Column>(39);
        _columnsProducts.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsProducts.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsProducts.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsProducts.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
        _columnsProducts.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0));
        _columnsProducts.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsProducts.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0));
        _columnsProducts.put("moviesCount", new TableInfo.Column("moviesCount", "INTEGER", true, 0));
        _columnsProducts.put("seriesCount", new TableInfo.Column("seriesCount", "INTEGER", true, 0));
        _columnsProducts.put("playlistsCount", new TableInfo.Column("playlistsCount", "INTEGER", true, 0));
        _columnsProducts.put("sectionsCount", new TableInfo.Column("sectionsCount", "INTEGER", true, 0));
        _columnsProducts.put("categoriesCount", new TableInfo.Column("categoriesCount", "INTEGER", true, 0));
        _columnsProducts.put("customEmailMessage", new TableInfo.Column("customEmailMessage", "TEXT", false, 0));
        _columnsProducts.put("purchaseType", new TableInfo.Column("purchaseType", "TEXT", false, 0));
        _columnsProducts.put("types", new TableInfo.Column("types", "TEXT", true, 0));
        _columnsProducts.put("small", new TableInfo.Column("small", "TEXT", false, 0));
        _columnsProducts.put("medium", new TableInfo.Column("medium", "TEXT", false, 0));
        _columnsProducts.put("large", new TableInfo.Column("large", "TEXT", false, 0));
        _columnsProducts.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsProducts.put("color", new TableInfo.Column("color", "TEXT", false, 0));
        _columnsProducts.put("homePage", new TableInfo.Column("homePage", "TEXT", false, 0));
        _columnsProducts.put("buyPage", new TableInfo.Column("buyPage", "TEXT", false, 0));
        _columnsProducts.put("self", new TableInfo.Column("self", "TEXT", false, 0));
        _columnsProducts.put("site", new TableInfo.Column("site", "TEXT", false, 0));
        _columnsProducts.put("browsePage", new TableInfo.Column("browsePage", "TEXT", false, 0));
        _columnsProducts.put("productPage", new TableInfo.Column("productPage", "TEXT", false, 0));
        _columnsProducts.put("customers", new TableInfo.Column("customers", "TEXT", false, 0));
        _columnsProducts.put("collections", new TableInfo.Column("collections", "TEXT", false, 0));
        _columnsProducts.put("series", new TableInfo.Column("series", "TEXT", false, 0));
        _columnsProducts.put("movies", new TableInfo.Column("movies", "TEXT", false, 0));
        _columnsProducts.put("playlists", new TableInfo.Column("playlists", "TEXT", false, 0));
        _columnsProducts.put("sections", new TableInfo.Column("sections", "TEXT", false, 0));
        _columnsProducts.put("categories", new TableInfo.Column("categories", "TEXT", false, 0));
        _columnsProducts.put("monthlycents", new TableInfo.Column("monthlycents", "INTEGER", false, 0));
        _columnsProducts.put("monthlycurrency", new TableInfo.Column("monthlycurrency", "TEXT", false, 0));
        _columnsProducts.put("monthlyformatted", new TableInfo.Column("monthlyformatted", "TEXT", false, 0));
        _columnsProducts.put("yearlycents", new TableInfo.Column("yearlycents", "INTEGER", false, 0));
        _columnsProducts.put("yearlycurrency", new TableInfo.Column("yearlycurrency", "TEXT", false, 0));
        _columnsProducts.put("yearlyformatted", new TableInfo.Column("yearlyformatted", "TEXT", false, 0));
        // products has no foreign keys and no indices, so both expected sets stay empty, with
        // capacity 0.
        final HashSet<TableInfo.ForeignKey> _foreignKeysProducts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProducts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProducts = new TableInfo("products", _columnsProducts, _foreignKeysProducts, _indicesProducts);
        final TableInfo _existingProducts = TableInfo.read(_db, "products");
        // Equality covers the table name, the column map keyed by name, the foreign keys and the
        // indices. A single column whose type, not-null flag or key position differs is enough to
        // throw.
        if (! _infoProducts.equals(_existingProducts)) {
          // The message names the table and its model class and prints both layouts, so the column
          // that differs can be found by comparing them.
          throw new IllegalStateException("Migration didn't properly handle products(tv.vhx.api.models.Product).\n"
                  + " Expected:\n" + _infoProducts + "\n"
                  + " Found:\n" + _existingProducts);
        }
        // 24 columns are expected. name is true (NOT NULL) here even though products.name is
        // false, as in the CREATE statements.
        final HashMap<String, TableInfo.Column> _columnsCollections = new HashMap<String, TableInfo.Column>(24);
        _columnsCollections.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCollections.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsCollections.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsCollections.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
        _columnsCollections.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0));
        _columnsCollections.put("slug", new TableInfo.Column("slug", "TEXT", false, 0));
        _columnsCollections.put("hasFreeVideos", new TableInfo.Column("hasFreeVideos", "INTEGER", true, 0));
        _columnsCollections.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsCollections.put("itemsCount", new TableInfo.Column("itemsCount", "INTEGER", true, 0));
        _columnsCollections.put("filesCount", new TableInfo.Column("filesCount", "INTEGER", true, 0));
        _columnsCollections.put("videosCount", new TableInfo.Column("videosCount", "INTEGER", true, 0));
        _columnsCollections.put("seasonsCount", new TableInfo.Column("seasonsCount", "INTEGER", true, 0));
        _columnsCollections.put("isFeatured", new TableInfo.Column("isFeatured", "INTEGER", true, 0));
        _columnsCollections.put("thumbnailsmall", new TableInfo.Column("thumbnailsmall", "TEXT", false, 0));
        _columnsCollections.put("thumbnailmedium", new TableInfo.Column("thumbnailmedium", "TEXT", false, 0));
        _columnsCollections.put("thumbnaillarge", new TableInfo.Column("thumbnaillarge", "TEXT", false, 0));
        _columnsCollections.put("thumbnailsource", new TableInfo.Column("thumbnailsource", "TEXT", false, 0));
        _columnsCollections.put("bannersmall", new TableInfo.Column("bannersmall", "TEXT", false, 0));
        _columnsCollections.put("bannermedium", new TableInfo.Column("bannermedium", "TEXT", false, 0));
        _columnsCollections.put("bannerlarge", new TableInfo.Column("bannerlarge", "TEXT", false, 0));
        _columnsCollections.put("bannersource", new TableInfo.Column("bannersource", "TEXT", false, 0));
        _columnsCollections.put("self", new TableInfo.Column("self", "TEXT", false, 0));
        _columnsCollections.put("items", new TableInfo.Column("items", "TEXT", false, 0));
        _columnsCollections.put("collectionPage", new TableInfo.Column("collectionPage", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollections = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCollections = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCollections = new TableInfo("collections", _columnsCollections, _foreignKeysCollections, _indicesCollections);
        final TableInfo _existingCollections = TableInfo.read(_db, "collections");
        if (! _infoCollections.equals(_existingCollections)) {
          throw new IllegalStateException("Migration didn't properly handle collections(tv.vhx.api.models.collection.Collection).\n"
                  + " Expected:\n" + _infoCollections + "\n"
                  + " Found:\n" + _existingCollections);
        }
        // Two columns are expected, with collectionId as the only key column (position 1).
        final HashMap<String, TableInfo.Column> _columnsCollectionsEmbedded = new HashMap<String, TableInfo.Column>(2);
        _columnsCollectionsEmbedded.put("collectionId", new TableInfo.Column("collectionId", "INTEGER", true, 1));
        _columnsCollectionsEmbedded.put("trailerId", new TableInfo.Column("trailerId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollectionsEmbedded = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCollectionsEmbedded = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCollectionsEmbedded = new TableInfo("collections_embedded", _columnsCollectionsEmbedded, _foreignKeysCollectionsEmbedded, _indicesCollectionsEmbedded);
        final TableInfo _existingCollectionsEmbedded = TableInfo.read(_db, "collections_embedded");
        if (! _infoCollectionsEmbedded.equals(_existingCollectionsEmbedded)) {
          throw new IllegalStateException("Migration didn't properly handle collections_embedded(tv.vhx.api.models.collection.CollectionEmbedded).\n"
                  + " Expected:\n" + _infoCollectionsEmbedded + "\n"
                  + " Found:\n" + _existingCollectionsEmbedded);
        }
        // 34 columns are expected. The video_links-prefixed names must be spelled exactly as in
        // the CREATE statement, since columns are matched by name.
        final HashMap<String, TableInfo.Column> _columnsVideos = new HashMap<String, TableInfo.Column>(34);
        _columnsVideos.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsVideos.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsVideos.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsVideos.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
        _columnsVideos.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0));
        _columnsVideos.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsVideos.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsVideos.put("uri", new TableInfo.Column("uri", "TEXT", false, 0));
        _columnsVideos.put("isDrmEnabled", new TableInfo.Column("isDrmEnabled", "INTEGER", true, 0));
        _columnsVideos.put("isFree", new TableInfo.Column("isFree", "INTEGER", true, 0));
        _columnsVideos.put("shortDescription", new TableInfo.Column("shortDescription", "TEXT", false, 0));
        _columnsVideos.put("isCommentingEnabled", new TableInfo.Column("isCommentingEnabled", "INTEGER", true, 0));
        _columnsVideos.put("isLiveStream", new TableInfo.Column("isLiveStream", "INTEGER", true, 0));
        _columnsVideos.put("liveStatus", new TableInfo.Column("liveStatus", "TEXT", false, 0));
        _columnsVideos.put("scheduledAt", new TableInfo.Column("scheduledAt", "INTEGER", false, 0));
        _columnsVideos.put("small", new TableInfo.Column("small", "TEXT", false, 0));
        _columnsVideos.put("medium", new TableInfo.Column("medium", "TEXT", false, 0));
        _columnsVideos.put("large", new TableInfo.Column("large", "TEXT", false, 0));
        _columnsVideos.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsVideos.put("video_linkscomments", new TableInfo.Column("video_linkscomments", "TEXT", false, 0));
        _columnsVideos.put("video_linksfiles", new TableInfo.Column("video_linksfiles", "TEXT", false, 0));
        _columnsVideos.put("video_linksself", new TableInfo.Column("video_linksself", "TEXT", true, 0));
        _columnsVideos.put("video_linkssite", new TableInfo.Column("video_linkssite", "TEXT", false, 0));
        _columnsVideos.put("video_linksvideoPage", new TableInfo.Column("video_linksvideoPage", "TEXT", false, 0));
        _columnsVideos.put("video_linksadvertising", new TableInfo.Column("video_linksadvertising", "TEXT", false, 0));
        _columnsVideos.put("seconds", new TableInfo.Column("seconds", "INTEGER", true, 0));
        _columnsVideos.put("formatted", new TableInfo.Column("formatted", "TEXT", true, 0));
        _columnsVideos.put("seriesName", new TableInfo.Column("seriesName", "TEXT", false, 0));
        _columnsVideos.put("playlistName", new TableInfo.Column("playlistName", "TEXT", false, 0));
        _columnsVideos.put("customAdLink", new TableInfo.Column("customAdLink", "TEXT", false, 0));
        _columnsVideos.put("movieName", new TableInfo.Column("movieName", "TEXT", false, 0));
        _columnsVideos.put("merchant", new TableInfo.Column("merchant", "TEXT", false, 0));
        _columnsVideos.put("assetId", new TableInfo.Column("assetId", "TEXT", false, 0));
        _columnsVideos.put("href", new TableInfo.Column("href", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideos = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideos = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideos = new TableInfo("videos", _columnsVideos, _foreignKeysVideos, _indicesVideos);
        final TableInfo _existingVideos = TableInfo.read(_db, "videos");
        if (! _infoVideos.equals(_existingVideos)) {
          throw new IllegalStateException("Migration didn't properly handle videos(tv.vhx.api.models.video.Video).\n"
                  + " Expected:\n" + _infoVideos + "\n"
                  + " Found:\n" + _existingVideos);
        }
        final HashMap<String, TableInfo.Column> _columnsSubtitles = new HashMap<String, TableInfo.Column>(8);
        // TableInfo records only that id is INTEGER, NOT NULL and key position 1. AUTOINCREMENT is
        // not part of this check.
        _columnsSubtitles.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSubtitles.put("videoId", new TableInfo.Column("videoId", "INTEGER", true, 0));
        _columnsSubtitles.put("label", new TableInfo.Column("label", "TEXT", false, 0));
        _columnsSubtitles.put("language", new TableInfo.Column("language", "TEXT", false, 0));
        _columnsSubtitles.put("languageCode", new TableInfo.Column("languageCode", "TEXT", false, 0));
        _columnsSubtitles.put("kind", new TableInfo.Column("kind", "TEXT", false, 0));
        _columnsSubtitles.put("_linkssrt", new TableInfo.Column("_linkssrt", "TEXT", false, 0));
        _columnsSubtitles.put("_linksvtt", new TableInfo.Column("_linksvtt", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubtitles = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey takes the referenced table, the ON DELETE action, the ON UPDATE action, the
        // local columns and the referenced columns. This mirrors FOREIGN KEY(videoId) REFERENCES
        // videos(id) ON DELETE CASCADE ON UPDATE NO ACTION, so a migration that rebuilds subtitles
        // without the cascade fails here.
        _foreignKeysSubtitles.add(new TableInfo.ForeignKey("videos", "CASCADE", "NO ACTION", Arrays.asList("videoId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSubtitles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSubtitles = new TableInfo("subtitles", _columnsSubtitles, _foreignKeysSubtitles, _indicesSubtitles);
        final TableInfo _existingSubtitles = TableInfo.read(_db, "subtitles");
        if (! _infoSubtitles.equals(_existingSubtitles)) {
          throw new IllegalStateException("Migration didn't properly handle subtitles(tv.vhx.api.models.video.subtitle.Subtitle).\n"
                  + " Expected:\n" + _infoSubtitles + "\n"
                  + " Found:\n" + _existingSubtitles);
        }
        final HashMap<String, TableInfo.Column> _columnsPlaystates = new HashMap<String, TableInfo.Column>(5);
        // videoId is key position 1 and also the foreign key column declared below.
        _columnsPlaystates.put("videoId", new TableInfo.Column("videoId", "INTEGER", true, 1));
        _columnsPlaystates.put("timeCodeInSeconds", new TableInfo.Column("timeCodeInSeconds", "INTEGER", true, 0));
        _columnsPlaystates.put("durationInSeconds", new TableInfo.Column("durationInSeconds", "INTEGER", true, 0));
        _columnsPlaystates.put("platform", new TableInfo.Column("platform", "TEXT", true, 0));
        _columnsPlaystates.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaystates = new HashSet<TableInfo.ForeignKey>(1);
        // Same cascade rule to videos as subtitles.
        _foreignKeysPlaystates.add(new TableInfo.ForeignKey("videos", "CASCADE", "NO ACTION", Arrays.asList("videoId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPlaystates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaystates = new TableInfo("playstates", _columnsPlaystates, _foreignKeysPlaystates, _indicesPlaystates);
        final TableInfo _existingPlaystates = TableInfo.read(_db, "playstates");
        if (! _infoPlaystates.equals(_existingPlaystates)) {
          throw new IllegalStateException("Migration didn't properly handle playstates(tv.vhx.api.models.video.playstate.PlayState).\n"
                  + " Expected:\n" + _infoPlaystates + "\n"
                  + " Found:\n" + _existingPlaystates);
        }
        // 15 columns are expected. Only id and videoId are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsVideoFiles = new HashMap<String, TableInfo.Column>(15);
        _columnsVideoFiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsVideoFiles.put("videoId", new TableInfo.Column("videoId", "INTEGER", true, 0));
        _columnsVideoFiles.put("format", new TableInfo.Column("format", "TEXT", false, 0));
        _columnsVideoFiles.put("method", new TableInfo.Column("method", "TEXT", false, 0));
        _columnsVideoFiles.put("quality", new TableInfo.Column("quality", "TEXT", false, 0));
        _columnsVideoFiles.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0));
        _columnsVideoFiles.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", false, 0));
        _columnsVideoFiles.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", false, 0));
        _columnsVideoFiles.put("codec", new TableInfo.Column("codec", "TEXT", false, 0));
        _columnsVideoFiles.put("bytes", new TableInfo.Column("bytes", "INTEGER", false, 0));
        _columnsVideoFiles.put("formatted", new TableInfo.Column("formatted", "TEXT", false, 0));
        _columnsVideoFiles.put("self", new TableInfo.Column("self", "TEXT", false, 0));
        _columnsVideoFiles.put("video", new TableInfo.Column("video", "TEXT", false, 0));
        _columnsVideoFiles.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsVideoFiles.put("signature", new TableInfo.Column("signature", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoFiles = new HashSet<TableInfo.ForeignKey>(1);
        // video_files is the third child table that cascades from videos.
        _foreignKeysVideoFiles.add(new TableInfo.ForeignKey("videos", "CASCADE", "NO ACTION", Arrays.asList("videoId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesVideoFiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoFiles = new TableInfo("video_files", _columnsVideoFiles, _foreignKeysVideoFiles, _indicesVideoFiles);
        final TableInfo _existingVideoFiles = TableInfo.read(_db, "video_files");
        if (! _infoVideoFiles.equals(_existingVideoFiles)) {
          throw new IllegalStateException("Migration didn't properly handle video_files(tv.vhx.api.models.video.VideoFile).\n"
                  + " Expected:\n" + _infoVideoFiles + "\n"
                  + " Found:\n" + _existingVideoFiles);
        }
        final HashMap<String, TableInfo.Column> _columnsItemRelationships = new HashMap<String, TableInfo.Column>(5);
        // The key positions follow PRIMARY KEY(parent_id, parent_type, child_position): parent_id
        // is 1, parent_type 2 and child_position 3, while child_id and child_type are 0. A
        // migrated table with the same three key columns in another order fails this check.
        _columnsItemRelationships.put("parent_id", new TableInfo.Column("parent_id", "INTEGER", true, 1));
        _columnsItemRelationships.put("child_id", new TableInfo.Column("child_id", "INTEGER", true, 0));
        _columnsItemRelationships.put("parent_type", new TableInfo.Column("parent_type", "INTEGER", true, 2));
        _columnsItemRelationships.put("child_type", new TableInfo.Column("child_type", "INTEGER", true, 0));
        _columnsItemRelationships.put("child_position", new TableInfo.Column("child_position", "INTEGER", true, 3));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemRelationships = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemRelationships = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemRelationships = new TableInfo("item_relationships", _columnsItemRelationships, _foreignKeysItemRelationships, _indicesItemRelationships);
        final TableInfo _existingItemRelationships = TableInfo.read(_db, "item_relationships");
        if (! _infoItemRelationships.equals(_existingItemRelationships)) {
          throw new IllegalStateException("Migration didn't properly handle item_relationships(tv.vhx.api.models.item.ItemRelationship).\n"
                  + " Expected:\n" + _infoItemRelationships + "\n"
                  + " Found:\n" + _existingItemRelationships);
        }
        // 23 columns are expected, and none of them links to another table.
        final HashMap<String, TableInfo.Column> _columnsOfflineVideos = new HashMap<String, TableInfo.Column>(23);
        _columnsOfflineVideos.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsOfflineVideos.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsOfflineVideos.put("format", new TableInfo.Column("format", "TEXT", true, 0));
        _columnsOfflineVideos.put("quality", new TableInfo.Column("quality", "TEXT", true, 0));
        _columnsOfflineVideos.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0));
        _columnsOfflineVideos.put("videoTitle", new TableInfo.Column("videoTitle", "TEXT", true, 0));
        _columnsOfflineVideos.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsOfflineVideos.put("currentBytes", new TableInfo.Column("currentBytes", "INTEGER", true, 0));
        _columnsOfflineVideos.put("totalBytes", new TableInfo.Column("totalBytes", "INTEGER", true, 0));
        _columnsOfflineVideos.put("thumbnailUrl", new TableInfo.Column("thumbnailUrl", "TEXT", true, 0));
        _columnsOfflineVideos.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 0));
        _columnsOfflineVideos.put("licenseUrl", new TableInfo.Column("licenseUrl", "TEXT", false, 0));
        _columnsOfflineVideos.put("assetId", new TableInfo.Column("assetId", "TEXT", false, 0));
        _columnsOfflineVideos.put("merchant", new TableInfo.Column("merchant", "TEXT", false, 0));
        // The expected type is BLOB, so a migration that declared offlineLicenseId as TEXT would
        // fail here.
        _columnsOfflineVideos.put("offlineLicenseId", new TableInfo.Column("offlineLicenseId", "BLOB", false, 0));
        _columnsOfflineVideos.put("qualitySelfUrl", new TableInfo.Column("qualitySelfUrl", "TEXT", true, 0));
        _columnsOfflineVideos.put("method", new TableInfo.Column("method", "TEXT", true, 0));
        _columnsOfflineVideos.put("codec", new TableInfo.Column("codec", "TEXT", true, 0));
        _columnsOfflineVideos.put("drmExpirationDate", new TableInfo.Column("drmExpirationDate", "INTEGER", true, 0));
        _columnsOfflineVideos.put("parentName", new TableInfo.Column("parentName", "TEXT", false, 0));
        _columnsOfflineVideos.put("downloadOrder", new TableInfo.Column("downloadOrder", "INTEGER", true, 0));
        _columnsOfflineVideos.put("reason", new TableInfo.Column("reason", "INTEGER", true, 0));
        _columnsOfflineVideos.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineVideos = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineVideos = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineVideos = new TableInfo("offline_videos", _columnsOfflineVideos, _foreignKeysOfflineVideos, _indicesOfflineVideos);
        final TableInfo _existingOfflineVideos = TableInfo.read(_db, "offline_videos");
        if (! _infoOfflineVideos.equals(_existingOfflineVideos)) {
          throw new IllegalStateException("Migration didn't properly handle offline_videos(tv.vhx.api.models.video.OfflineVideo).\n"
                  + " Expected:\n" + _infoOfflineVideos + "\n"
                  + " Found:\n" + _existingOfflineVideos);
        }
        // 12 columns are expected. This is the only table whose expected index set is not empty.
        final HashMap<String, TableInfo.Column> _columnsOfflineSubtitles = new HashMap<String, TableInfo.Column>(12);
        _columnsOfflineSubtitles.put("srtDownloadStatus", new TableInfo.Column("srtDownloadStatus", "INTEGER", true, 0));
        _columnsOfflineSubtitles.put("vttDownloadStatus", new TableInfo.Column("vttDownloadStatus", "INTEGER", true, 0));
        _columnsOfflineSubtitles.put("srtPath", new TableInfo.Column("srtPath", "TEXT", false, 0));
        _columnsOfflineSubtitles.put("vttPath", new TableInfo.Column("vttPath", "TEXT", false, 0));
        _columnsOfflineSubtitles.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsOfflineSubtitles.put("offlineVideoId", new TableInfo.Column("offlineVideoId", "INTEGER", true, 0));
        _columnsOfflineSubtitles.put("label", new TableInfo.Column("label", "TEXT", false, 0));
        _columnsOfflineSubtitles.put("language", new TableInfo.Column("language", "TEXT", false, 0));
        _columnsOfflineSubtitles.put("languageCode", new TableInfo.Column("languageCode", "TEXT", false, 0));
        _columnsOfflineSubtitles.put("kind", new TableInfo.Column("kind", "TEXT", false, 0));
        _columnsOfflineSubtitles.put("_linkssrt", new TableInfo.Column("_linkssrt", "TEXT", false, 0));
        _columnsOfflineSubtitles.put("_linksvtt", new TableInfo.Column("_linksvtt", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineSubtitles = new HashSet<TableInfo.ForeignKey>(1);
        // The parent here is offline_videos(id), not videos.
        _foreignKeysOfflineSubtitles.add(new TableInfo.ForeignKey("offline_videos", "CASCADE", "NO ACTION", Arrays.asList("offlineVideoId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesOfflineSubtitles = new HashSet<TableInfo.Index>(1);
        // Index takes the name, the unique flag (false here) and the columns. The name must match
        // the CREATE INDEX statement in createAllTables exactly.
        _indicesOfflineSubtitles.add(new TableInfo.Index("index_offline_subtitles_offlineVideoId", false, Arrays.asList("offlineVideoId")));
        final TableInfo _infoOfflineSubtitles = new TableInfo("offline_subtitles", _columnsOfflineSubtitles, _foreignKeysOfflineSubtitles, _indicesOfflineSubtitles);
        final TableInfo _existingOfflineSubtitles = TableInfo.read(_db, "offline_subtitles");
        if (! _infoOfflineSubtitles.equals(_existingOfflineSubtitles)) {
          throw new IllegalStateException("Migration didn't properly handle offline_subtitles(tv.vhx.api.models.video.subtitle.OfflineSubtitle).\n"
                  + " Expected:\n" + _infoOfflineSubtitles + "\n"
                  + " Found:\n" + _existingOfflineSubtitles);
        }
        // 20 columns are expected, and expiresAt is the only nullable INTEGER among them.
        final HashMap<String, TableInfo.Column> _columnsPurchases = new HashMap<String, TableInfo.Column>(20);
        _columnsPurchases.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPurchases.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsPurchases.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsPurchases.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
        _columnsPurchases.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0));
        _columnsPurchases.put("purchasedAt", new TableInfo.Column("purchasedAt", "INTEGER", true, 0));
        _columnsPurchases.put("expiresAt", new TableInfo.Column("expiresAt", "INTEGER", false, 0));
        _columnsPurchases.put("lastApiSync", new TableInfo.Column("lastApiSync", "INTEGER", true, 0));
        _columnsPurchases.put("expiresInDays", new TableInfo.Column("expiresInDays", "INTEGER", true, 0));
        _columnsPurchases.put("purchaseType", new TableInfo.Column("purchaseType", "TEXT", false, 0));
        _columnsPurchases.put("videosCount", new TableInfo.Column("videosCount", "INTEGER", true, 0));
        _columnsPurchases.put("small", new TableInfo.Column("small", "TEXT", false, 0));
        _columnsPurchases.put("medium", new TableInfo.Column("medium", "TEXT", false, 0));
        _columnsPurchases.put("large", new TableInfo.Column("large", "TEXT", false, 0));
        _columnsPurchases.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsPurchases.put("self", new TableInfo.Column("self", "TEXT", false, 0));
        _columnsPurchases.put("site", new TableInfo.Column("site", "TEXT", false, 0));
        _columnsPurchases.put("homePage", new TableInfo.Column("homePage", "TEXT", false, 0));
        _columnsPurchases.put("videos", new TableInfo.Column("videos", "TEXT", false, 0));
        _columnsPurchases.put("customers", new TableInfo.Column("customers", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchases = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchases = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchases = new TableInfo("purchases", _columnsPurchases, _foreignKeysPurchases, _indicesPurchases);
        final TableInfo _existingPurchases = TableInfo.read(_db, "purchases");
        if (! _infoPurchases.equals(_existingPurchases)) {
          throw new IllegalStateException("Migration didn't properly handle purchases(tv.vhx.api.models.purchase.Purchase).\n"
                  + " Expected:\n" + _infoPurchases + "\n"
                  + " Found:\n" + _existingPurchases);
        }
        final HashMap<String, TableInfo.Column> _columnsPurchaseItems = new HashMap<String, TableInfo.Column>(3);
        // The two key positions follow PRIMARY KEY(purchase_id, item_id): purchase_id is 1 and
        // item_id is 2. item_type is required but not part of the key.
        _columnsPurchaseItems.put("purchase_id", new TableInfo.Column("purchase_id", "INTEGER", true, 1));
        _columnsPurchaseItems.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 2));
        _columnsPurchaseItems.put("item_type", new TableInfo.Column("item_type", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchaseItems = new HashSet<TableInfo.ForeignKey>(1);
        // Cascades from purchases, as declared in the CREATE statement.
        _foreignKeysPurchaseItems.add(new TableInfo.ForeignKey("purchases", "CASCADE", "NO ACTION", Arrays.asList("purchase_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPurchaseItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchaseItems = new TableInfo("purchase_items", _columnsPurchaseItems, _foreignKeysPurchaseItems, _indicesPurchaseItems);
        final TableInfo _existingPurchaseItems = TableInfo.read(_db, "purchase_items");
        if (! _infoPurchaseItems.equals(_existingPurchaseItems)) {
          throw new IllegalStateException("Migration didn't properly handle purchase_items(tv.vhx.api.models.purchase.PurchaseItem).\n"
                  + " Expected:\n" + _infoPurchaseItems + "\n"
                  + " Found:\n" + _existingPurchaseItems);
        }
        // 15 columns are expected. videoId and subscriptionId are the nullable ones.
        final HashMap<String, TableInfo.Column> _columnsPlatformEvents = new HashMap<String, TableInfo.Column>(15);
        _columnsPlatformEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPlatformEvents.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsPlatformEvents.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsPlatformEvents.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsPlatformEvents.put("platformId", new TableInfo.Column("platformId", "INTEGER", true, 0));
        _columnsPlatformEvents.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
        _columnsPlatformEvents.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0));
        _columnsPlatformEvents.put("sessionId", new TableInfo.Column("sessionId", "TEXT", true, 0));
        _columnsPlatformEvents.put("device", new TableInfo.Column("device", "TEXT", true, 0));
        _columnsPlatformEvents.put("platform", new TableInfo.Column("platform", "TEXT", true, 0));
        _columnsPlatformEvents.put("platformVersion", new TableInfo.Column("platformVersion", "TEXT", true, 0));
        _columnsPlatformEvents.put("view", new TableInfo.Column("view", "TEXT", true, 0));
        _columnsPlatformEvents.put("productId", new TableInfo.Column("productId", "INTEGER", true, 0));
        _columnsPlatformEvents.put("videoId", new TableInfo.Column("videoId", "INTEGER", false, 0));
        _columnsPlatformEvents.put("subscriptionId", new TableInfo.Column("subscriptionId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlatformEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlatformEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlatformEvents = new TableInfo("platform_events", _columnsPlatformEvents, _foreignKeysPlatformEvents, _indicesPlatformEvents);
        final TableInfo _existingPlatformEvents = TableInfo.read(_db, "platform_events");
        if (! _infoPlatformEvents.equals(_existingPlatformEvents)) {
          throw new IllegalStateException("Migration didn't properly handle platform_events(tv.vhx.api.analytics.models.AnalyticsPlatformEvent).\n"
                  + " Expected:\n" + _infoPlatformEvents + "\n"
                  + " Found:\n" + _existingPlatformEvents);
        }
        // 23 columns are expected, all of them NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsVideoEvents = new HashMap<String, TableInfo.Column>(23);
        _columnsVideoEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsVideoEvents.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsVideoEvents.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsVideoEvents.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsVideoEvents.put("platformId", new TableInfo.Column("platformId", "INTEGER", true, 0));
        _columnsVideoEvents.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
        _columnsVideoEvents.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0));
        _columnsVideoEvents.put("sessionId", new TableInfo.Column("sessionId", "TEXT", true, 0));
        _columnsVideoEvents.put("device", new TableInfo.Column("device", "TEXT", true, 0));
        _columnsVideoEvents.put("platform", new TableInfo.Column("platform", "TEXT", true, 0));
        _columnsVideoEvents.put("platformVersion", new TableInfo.Column("platformVersion", "TEXT", true, 0));
        _columnsVideoEvents.put("seconds", new TableInfo.Column("seconds", "INTEGER", true, 0));
        _columnsVideoEvents.put("videoId", new TableInfo.Column("videoId", "INTEGER", true, 0));
        _columnsVideoEvents.put("currentSrc", new TableInfo.Column("currentSrc", "TEXT", true, 0));
        _columnsVideoEvents.put("currentType", new TableInfo.Column("currentType", "TEXT", true, 0));
        _columnsVideoEvents.put("currentSubtitle", new TableInfo.Column("currentSubtitle", "TEXT", true, 0));
        _columnsVideoEvents.put("timecode", new TableInfo.Column("timecode", "INTEGER", true, 0));
        _columnsVideoEvents.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsVideoEvents.put("isDrm", new TableInfo.Column("isDrm", "INTEGER", true, 0));
        _columnsVideoEvents.put("isFullscreen", new TableInfo.Column("isFullscreen", "INTEGER", true, 0));
        _columnsVideoEvents.put("isLive", new TableInfo.Column("isLive", "INTEGER", true, 0));
        _columnsVideoEvents.put("isTrailer", new TableInfo.Column("isTrailer", "INTEGER", true, 0));
        _columnsVideoEvents.put("isChromecast", new TableInfo.Column("isChromecast", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoEvents = new TableInfo("video_events", _columnsVideoEvents, _foreignKeysVideoEvents, _indicesVideoEvents);
        final TableInfo _existingVideoEvents = TableInfo.read(_db, "video_events");
        // This is the last table checked; if it matches, the method returns and the open goes on
        // to onOpen.
        if (! _infoVideoEvents.equals(_existingVideoEvents)) {
          throw new IllegalStateException("Migration didn't properly handle video_events(tv.vhx.api.analytics.models.AnalyticsVideoEvent).\n"
                  + " Expected:\n" + _infoVideoEvents + "\n"
                  + " Found:\n" + _existingVideoEvents);
        }
      }
    }, "99c75c25448f4c308604406925f2eecb", "704449e5bd97685dc0b31703f5be53da");
    // The context and file name come from the builder's configuration, and a null name gives an
    // in-memory database. The callback built above is attached here.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so another SupportSQLiteOpenHelper
    // implementation can be plugged in without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Names the fourteen data tables whose writes the tracker can report to observers;
   * room_master_table is left out. A table added to createAllTables must also be added here for
   * change notifications to cover it.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "products","collections","collections_embedded","videos","subtitles","playstates","video_files","item_relationships","offline_videos","offline_subtitles","purchases","purchase_items","platform_events","video_events");
  }

  /**
   * Empties all fourteen data tables in one transaction but keeps the schema and
   * room_master_table. It then checkpoints the write-ahead log and runs VACUUM so the file can
   * shrink.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries,
    // because the deletes and VACUUM below can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      // SQLite ignores a change to foreign_keys inside a transaction, so on older devices it has
      // to be switched off before beginTransaction.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // The deletes follow the table list rather than parent-child order. They work only because
      // checks are deferred or switched off around them.
      _db.execSQL("DELETE FROM `products`");
      _db.execSQL("DELETE FROM `collections`");
      _db.execSQL("DELETE FROM `collections_embedded`");
      // With enforcement on, deleting videos cascades and already empties subtitles, playstates
      // and video_files before their own DELETE statements run.
      _db.execSQL("DELETE FROM `videos`");
      _db.execSQL("DELETE FROM `subtitles`");
      _db.execSQL("DELETE FROM `playstates`");
      _db.execSQL("DELETE FROM `video_files`");
      _db.execSQL("DELETE FROM `item_relationships`");
      // On newer devices this cascade also empties offline_subtitles, so the later DELETE on it
      // finds nothing.
      _db.execSQL("DELETE FROM `offline_videos`");
      _db.execSQL("DELETE FROM `offline_subtitles`");
      // Cascades to purchase_items when enforcement is on, in the same way.
      _db.execSQL("DELETE FROM `purchases`");
      _db.execSQL("DELETE FROM `purchase_items`");
      _db.execSQL("DELETE FROM `platform_events`");
      _db.execSQL("DELETE FROM `video_events`");
      // Success is marked only after all fourteen deletes. If any of them throws, endTransaction
      // rolls back and no table is left half cleared.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller still holds an outer transaction,
      // the rows are gone but the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation. The unlocked read returns the cached DAO on every call after the
   * first, while the lock and the second null check ensure that threads racing on the first call
   * build only one instance.
   */
  @Override
  public ProductDao products() {
    if (_productDao != null) {
      return _productDao;
    } else {
      synchronized(this) {
        // The second check inside the lock covers a thread that built the DAO while this one was
        // waiting for the lock.
        if(_productDao == null) {
          _productDao = new ProductDao_Impl(this);
        }
        return _productDao;
      }
    }
  }

  /**
   * Same pattern. Because every getter locks on this database object, first-time creation of
   * different DAOs runs one at a time.
   */
  @Override
  public PurchaseDao purchases() {
    if (_purchaseDao != null) {
      return _purchaseDao;
    } else {
      synchronized(this) {
        if(_purchaseDao == null) {
          _purchaseDao = new PurchaseDao_Impl(this);
        }
        return _purchaseDao;
      }
    }
  }

  /**
   * purchaseInfos() returns the PurchaseItemDao. Only the method name differs from the type, and
   * the lazy rule is the same.
   */
  @Override
  public PurchaseItemDao purchaseInfos() {
    if (_purchaseItemDao != null) {
      return _purchaseItemDao;
    } else {
      synchronized(this) {
        if(_purchaseItemDao == null) {
          _purchaseItemDao = new PurchaseItemDao_Impl(this);
        }
        return _purchaseItemDao;
      }
    }
  }

  /**
   * Builds CollectionDao_Impl with this database on the first call, then returns the cached value
   * without locking.
   */
  @Override
  public CollectionDao collections() {
    if (_collectionDao != null) {
      return _collectionDao;
    } else {
      synchronized(this) {
        if(_collectionDao == null) {
          _collectionDao = new CollectionDao_Impl(this);
        }
        return _collectionDao;
      }
    }
  }

  /**
   * Same double-checked creation for the CollectionEmbeddedDao.
   */
  @Override
  public CollectionEmbeddedDao collectionsEmbedded() {
    if (_collectionEmbeddedDao != null) {
      return _collectionEmbeddedDao;
    } else {
      synchronized(this) {
        if(_collectionEmbeddedDao == null) {
          _collectionEmbeddedDao = new CollectionEmbeddedDao_Impl(this);
        }
        return _collectionEmbeddedDao;
      }
    }
  }

  /**
   * The VideoDao is created at most once per database instance and is never reset, even by
   * clearAllTables.
   */
  @Override
  public VideoDao videos() {
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        if(_videoDao == null) {
          _videoDao = new VideoDao_Impl(this);
        }
        return _videoDao;
      }
    }
  }

  /**
   * Lazy getter for the VideoFileDao. The volatile field makes the unlocked fast path see a fully
   * built object.
   */
  @Override
  public VideoFileDao videoFiles() {
    if (_videoFileDao != null) {
      return _videoFileDao;
    } else {
      synchronized(this) {
        if(_videoFileDao == null) {
          _videoFileDao = new VideoFileDao_Impl(this);
        }
        return _videoFileDao;
      }
    }
  }

  /**
   * Same lazy, write-once creation for the SubtitleDao.
   */
  @Override
  public SubtitleDao subtitles() {
    if (_subtitleDao != null) {
      return _subtitleDao;
    } else {
      synchronized(this) {
        if(_subtitleDao == null) {
          _subtitleDao = new SubtitleDao_Impl(this);
        }
        return _subtitleDao;
      }
    }
  }

  /**
   * Returns the single PlayStateDao for this database and builds it under the lock the first time.
   */
  @Override
  public PlayStateDao playStates() {
    if (_playStateDao != null) {
      return _playStateDao;
    } else {
      synchronized(this) {
        if(_playStateDao == null) {
          _playStateDao = new PlayStateDao_Impl(this);
        }
        return _playStateDao;
      }
    }
  }

  /**
   * items() returns the ItemRelationshipDao, using the same double-checked creation as the other
   * getters.
   */
  @Override
  public ItemRelationshipDao items() {
    if (_itemRelationshipDao != null) {
      return _itemRelationshipDao;
    } else {
      synchronized(this) {
        if(_itemRelationshipDao == null) {
          _itemRelationshipDao = new ItemRelationshipDao_Impl(this);
        }
        return _itemRelationshipDao;
      }
    }
  }

  /**
   * Lazy getter for the OfflineVideoDao; after the first call no lock is taken.
   */
  @Override
  public OfflineVideoDao offlineVideos() {
    if (_offlineVideoDao != null) {
      return _offlineVideoDao;
    } else {
      synchronized(this) {
        if(_offlineVideoDao == null) {
          _offlineVideoDao = new OfflineVideoDao_Impl(this);
        }
        return _offlineVideoDao;
      }
    }
  }

  /**
   * Same pattern for the OfflineSubtitleDao.
   */
  @Override
  public OfflineSubtitleDao offlineSubtitles() {
    if (_offlineSubtitleDao != null) {
      return _offlineSubtitleDao;
    } else {
      synchronized(this) {
        if(_offlineSubtitleDao == null) {
          _offlineSubtitleDao = new OfflineSubtitleDao_Impl(this);
        }
        return _offlineSubtitleDao;
      }
    }
  }

  /**
   * Lazy getter for the AnalyticsPlatformEventDao, which is built with this database like the
   * catalog DAOs.
   */
  @Override
  public AnalyticsPlatformEventDao analyticsPlatformEvents() {
    if (_analyticsPlatformEventDao != null) {
      return _analyticsPlatformEventDao;
    } else {
      synchronized(this) {
        if(_analyticsPlatformEventDao == null) {
          _analyticsPlatformEventDao = new AnalyticsPlatformEventDao_Impl(this);
        }
        return _analyticsPlatformEventDao;
      }
    }
  }

  /**
   * The last getter: the AnalyticsVideoEventDao is created once under the lock on this object and
   * then returned from the volatile cache.
   */
  @Override
  public AnalyticsVideoEventDao analyticsVideoEvents() {
    if (_analyticsVideoEventDao != null) {
      return _analyticsVideoEventDao;
    } else {
      synchronized(this) {
        if(_analyticsVideoEventDao == null) {
          _analyticsVideoEventDao = new AnalyticsVideoEventDao_Impl(this);
        }
        return _analyticsVideoEventDao;
      }
    }
  }
}
