/*
 * Stores Video objects in the SQLite table videos through Room and maps rows back into Video
 * objects. Writes flatten the nested thumbnail, links, duration, metadata and DRM objects into 34
 * columns in a fixed order, and the insert and update statements and their bind methods must all
 * agree on that order. Reads rebuild the nested objects column by column. A nested object whose
 * columns are all NULL comes back null, except the thumbnail, which comes back as an empty object.
 * Every write runs in its own transaction, so a varargs call commits all rows or none. Reads
 * return an RxJava Single whose query runs when it is subscribed, on the subscribing thread.
 */
package tv.vhx.api.client.local.video;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import com.valrebex.player.vhx.model.Metadata;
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
import tv.vhx.api.models.Link;
import tv.vhx.api.models.LinkTypeConverter;
import tv.vhx.api.models.Thumbnail;
import tv.vhx.api.models.video.DrmInfo;
import tv.vhx.api.models.video.Duration;
import tv.vhx.api.models.video.Video;
import tv.vhx.api.models.video.VideoLinks;
import tv.vhx.api.models.video.Widevine;
import tv.vhx.api.models.video.WidevineLinks;

/**
 * Implements VideoDao against one RoomDatabase. The constructor builds the adapters and shared
 * statements once per instance, and every later call reuses them.
 */
@SuppressWarnings("unchecked")
public class VideoDao_Impl implements VideoDao {
  /**
   * Every statement and transaction in this class goes through this database. The write methods
   * open and close transactions on it, and the reads run their queries on it from inside the
   * Single.
   */
  private final RoomDatabase __db;

  /**
   * Writes rows with INSERT OR IGNORE, so a video whose id already exists is skipped without error
   * and the stored row keeps its old values.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVideo;

  /**
   * This one converter turns Date into Long for binding and Long back into Date when reading. The
   * insert bind, the update bind and both queries all use it for createdAt, updatedAt and
   * scheduledAt.
   */
  private final DateTypeConverter __dateTypeConverter = new DateTypeConverter();

  /**
   * Turns each Link into one String column and back again. It is used only for the six link
   * columns.
   */
  private final LinkTypeConverter __linkTypeConverter = new LinkTypeConverter();

  /**
   * Rewrites every column of a row matched by id. It binds 35 parameters: the 34 column values,
   * plus the id again for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfVideo;

  /**
   * Hands out one compiled statement through acquire and release, so repeated single-row deletes
   * reuse it instead of preparing it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Uses the same acquire and release reuse as the single-row delete, for the statement that has
   * no WHERE clause.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only wires the adapters and shared statements to the database. No SQL runs here.
   */
  public VideoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insertion adapter prepares its statement from createQuery and then calls bind once for
    // each Video passed to insert.
    this.__insertionAdapterOfVideo = new EntityInsertionAdapter<Video>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the parameter order: bind writes the id at 1 and the license href
        // at 34. Adding or moving a column means changing this string, the update string and both
        // bind methods together.
        return "INSERT OR IGNORE INTO `videos`(`id`,`name`,`description`,`createdAt`,`updatedAt`,`title`,`status`,`uri`,`isDrmEnabled`,`isFree`,`shortDescription`,`isCommentingEnabled`,`isLiveStream`,`liveStatus`,`scheduledAt`,`small`,`medium`,`large`,`source`,`video_linkscomments`,`video_linksfiles`,`video_linksself`,`video_linkssite`,`video_linksvideoPage`,`video_linksadvertising`,`seconds`,`formatted`,`seriesName`,`playlistName`,`customAdLink`,`movieName`,`merchant`,`assetId`,`href`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Flattens one Video into parameters 1 to 34. Absent strings and null converter results
      // become SQL NULL, and a missing nested object sets every column it owns to NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, Video value) {
        // The id is bound as a plain long and has no null case.
        stmt.bindLong(1, value.getId());
        // Absent strings are stored as SQL NULL, and the reads get them back as null through
        // getString.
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
        // Whatever Long the converter returns is stored. When it returns null, the column is
        // written as NULL instead.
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
        if (value.getStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatus());
        }
        if (value.getUri() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUri());
        }
        final int _tmp_2;
        // Booleans are stored as the integers 1 and 0. The reads treat any non-zero value as true.
        _tmp_2 = value.isDrmEnabled() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isFree() ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        if (value.getShortDescription() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getShortDescription());
        }
        final int _tmp_4;
        _tmp_4 = value.isCommentingEnabled() ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isLiveStream() ? 1 : 0;
        stmt.bindLong(13, _tmp_5);
        if (value.getLiveStatus() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLiveStatus());
        }
        final Long _tmp_6;
        // scheduledAt goes through the same converter and the same null rule as the two timestamps
        // above.
        _tmp_6 = __dateTypeConverter.toLong(value.getScheduledAt());
        if (_tmp_6 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_6);
        }
        // Thumbnail fields go to slots 16 to 19. A null thumbnail writes four NULLs, which the
        // reads turn into an empty Thumbnail rather than null.
        final Thumbnail _tmpThumbnail = value.getThumbnail();
        if(_tmpThumbnail != null) {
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
          // Every slot is bound for every video. The adapter reuses one statement across the
          // videos of a call, so a slot left unbound could carry over the previous video's value.
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
        }
        // Each of the six links is converted to a String into slots 20 to 25. These column names
        // carry the video_links prefix, and the reads must look them up by the same names.
        final VideoLinks _tmpLinks = value.getLinks();
        if(_tmpLinks != null) {
          final String _tmp_7;
          _tmp_7 = __linkTypeConverter.toString(_tmpLinks.getComments());
          if (_tmp_7 == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmp_7);
          }
          final String _tmp_8;
          _tmp_8 = __linkTypeConverter.toString(_tmpLinks.getFiles());
          if (_tmp_8 == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmp_8);
          }
          final String _tmp_9;
          _tmp_9 = __linkTypeConverter.toString(_tmpLinks.getSelf());
          if (_tmp_9 == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmp_9);
          }
          final String _tmp_10;
          _tmp_10 = __linkTypeConverter.toString(_tmpLinks.getSite());
          if (_tmp_10 == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmp_10);
          }
          final String _tmp_11;
          _tmp_11 = __linkTypeConverter.toString(_tmpLinks.getVideoPage());
          if (_tmp_11 == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmp_11);
          }
          final String _tmp_12;
          _tmp_12 = __linkTypeConverter.toString(_tmpLinks.getAdvertising());
          if (_tmp_12 == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmp_12);
          }
        } else {
          // With no links, all six link slots are set to NULL. On read, that combination gives
          // back a null VideoLinks.
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
        }
        // Seconds is bound without a null check, so a present Duration always stores a number at
        // 26 and the reads always rebuild it. Only a null Duration stores NULL in both 26 and 27.
        final Duration _tmpDuration = value.getDuration();
        if(_tmpDuration != null) {
          stmt.bindLong(26, _tmpDuration.getSeconds());
          if (_tmpDuration.getFormatted() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpDuration.getFormatted());
          }
        } else {
          stmt.bindNull(26);
          stmt.bindNull(27);
        }
        // Metadata goes to slots 28 to 31. A Metadata whose four fields are all null writes the
        // same four NULLs as a null Metadata, so it reads back as null.
        final Metadata _tmpMetadata = value.getMetadata();
        if(_tmpMetadata != null) {
          if (_tmpMetadata.getSeriesName() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpMetadata.getSeriesName());
          }
          if (_tmpMetadata.getPlaylistName() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmpMetadata.getPlaylistName());
          }
          if (_tmpMetadata.getCustomAdLink() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmpMetadata.getCustomAdLink());
          }
          if (_tmpMetadata.getMovieName() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmpMetadata.getMovieName());
          }
        } else {
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
        }
        // DRM info fills slots 32 to 34. The href is taken from four levels down: the DrmInfo, its
        // Widevine object, that object's links, and the license link. A null at any step stores
        // NULL at 34.
        final DrmInfo _tmpDrm = value.getDrm();
        if(_tmpDrm != null) {
          if (_tmpDrm.getMerchant() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmpDrm.getMerchant());
          }
          if (_tmpDrm.getAssetId() == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _tmpDrm.getAssetId());
          }
          // Example: a DrmInfo with merchant and assetId set but no license link stores those two
          // values and NULL at 34. On read, the NULL href leaves the Widevine part null, so the
          // empty nested objects are not restored.
          final Widevine _tmpWidevine = _tmpDrm.getWidevine();
          if(_tmpWidevine != null) {
            final WidevineLinks _tmpLinks_1 = _tmpWidevine.getLinks();
            if(_tmpLinks_1 != null) {
              final Link _tmpLicense = _tmpLinks_1.getLicense();
              if(_tmpLicense != null) {
                if (_tmpLicense.getHref() == null) {
                  stmt.bindNull(34);
                } else {
                  stmt.bindString(34, _tmpLicense.getHref());
                }
              } else {
                stmt.bindNull(34);
              }
            } else {
              stmt.bindNull(34);
            }
          } else {
            stmt.bindNull(34);
          }
        } else {
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
        }
      }
    };
    // Uses the same column order as the insert. Keep the two lists identical so that each bind
    // index means the same column in both statements.
    this.__updateAdapterOfVideo = new EntityDeletionOrUpdateAdapter<Video>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw, and update runs the batch in one transaction,
        // so the throw rolls back every video in the call. A video whose id matches no row changes
        // nothing and raises no error.
        return "UPDATE OR ABORT `videos` SET `id` = ?,`name` = ?,`description` = ?,`createdAt` = ?,`updatedAt` = ?,`title` = ?,`status` = ?,`uri` = ?,`isDrmEnabled` = ?,`isFree` = ?,`shortDescription` = ?,`isCommentingEnabled` = ?,`isLiveStream` = ?,`liveStatus` = ?,`scheduledAt` = ?,`small` = ?,`medium` = ?,`large` = ?,`source` = ?,`video_linkscomments` = ?,`video_linksfiles` = ?,`video_linksself` = ?,`video_linkssite` = ?,`video_linksvideoPage` = ?,`video_linksadvertising` = ?,`seconds` = ?,`formatted` = ?,`seriesName` = ?,`playlistName` = ?,`customAdLink` = ?,`movieName` = ?,`merchant` = ?,`assetId` = ?,`href` = ? WHERE `id` = ?";
      }

      // Binds exactly as the insert bind does, then adds the id once more for the WHERE clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, Video value) {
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
        if (value.getStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatus());
        }
        if (value.getUri() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUri());
        }
        final int _tmp_2;
        _tmp_2 = value.isDrmEnabled() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isFree() ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        if (value.getShortDescription() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getShortDescription());
        }
        final int _tmp_4;
        _tmp_4 = value.isCommentingEnabled() ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isLiveStream() ? 1 : 0;
        stmt.bindLong(13, _tmp_5);
        if (value.getLiveStatus() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLiveStatus());
        }
        final Long _tmp_6;
        _tmp_6 = __dateTypeConverter.toLong(value.getScheduledAt());
        if (_tmp_6 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_6);
        }
        final Thumbnail _tmpThumbnail = value.getThumbnail();
        if(_tmpThumbnail != null) {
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
        // The link columns mirror the insert: the converter's String, or NULL, goes into slots 20
        // to 25.
        final VideoLinks _tmpLinks = value.getLinks();
        if(_tmpLinks != null) {
          final String _tmp_7;
          _tmp_7 = __linkTypeConverter.toString(_tmpLinks.getComments());
          if (_tmp_7 == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmp_7);
          }
          final String _tmp_8;
          _tmp_8 = __linkTypeConverter.toString(_tmpLinks.getFiles());
          if (_tmp_8 == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmp_8);
          }
          final String _tmp_9;
          _tmp_9 = __linkTypeConverter.toString(_tmpLinks.getSelf());
          if (_tmp_9 == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmp_9);
          }
          final String _tmp_10;
          _tmp_10 = __linkTypeConverter.toString(_tmpLinks.getSite());
          if (_tmp_10 == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmp_10);
          }
          final String _tmp_11;
          _tmp_11 = __linkTypeConverter.toString(_tmpLinks.getVideoPage());
          if (_tmp_11 == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmp_11);
          }
          final String _tmp_12;
          _tmp_12 = __linkTypeConverter.toString(_tmpLinks.getAdvertising());
          if (_tmp_12 == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmp_12);
          }
        } else {
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
        }
        final Duration _tmpDuration = value.getDuration();
        if(_tmpDuration != null) {
          stmt.bindLong(26, _tmpDuration.getSeconds());
          if (_tmpDuration.getFormatted() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpDuration.getFormatted());
          }
        } else {
          stmt.bindNull(26);
          stmt.bindNull(27);
        }
        final Metadata _tmpMetadata = value.getMetadata();
        if(_tmpMetadata != null) {
          if (_tmpMetadata.getSeriesName() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpMetadata.getSeriesName());
          }
          if (_tmpMetadata.getPlaylistName() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmpMetadata.getPlaylistName());
          }
          if (_tmpMetadata.getCustomAdLink() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmpMetadata.getCustomAdLink());
          }
          if (_tmpMetadata.getMovieName() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmpMetadata.getMovieName());
          }
        } else {
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
        }
        // The DRM slots follow the same four-level href lookup as the insert, so the same loss of
        // an href-less Widevine part applies after an update.
        final DrmInfo _tmpDrm = value.getDrm();
        if(_tmpDrm != null) {
          if (_tmpDrm.getMerchant() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmpDrm.getMerchant());
          }
          if (_tmpDrm.getAssetId() == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _tmpDrm.getAssetId());
          }
          final Widevine _tmpWidevine = _tmpDrm.getWidevine();
          if(_tmpWidevine != null) {
            final WidevineLinks _tmpLinks_1 = _tmpWidevine.getLinks();
            if(_tmpLinks_1 != null) {
              final Link _tmpLicense = _tmpLinks_1.getLicense();
              if(_tmpLicense != null) {
                if (_tmpLicense.getHref() == null) {
                  stmt.bindNull(34);
                } else {
                  stmt.bindString(34, _tmpLicense.getHref());
                }
              } else {
                stmt.bindNull(34);
              }
            } else {
              stmt.bindNull(34);
            }
          } else {
            stmt.bindNull(34);
          }
        } else {
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
        }
        // Parameter 35 is the WHERE id. It reads the same getId as parameter 1, so the id column
        // is set to its current value and the row's key never changes.
        stmt.bindLong(35, value.getId());
      }
    };
    // Takes exactly one parameter, the video id, bound at index 1 by delete.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM videos WHERE id = ?";
        return _query;
      }
    };
    // Deletes every row of the table and takes no parameters.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM videos";
        return _query;
      }
    };
  }

  /**
   * Runs all inserts in one transaction. setTransactionSuccessful is reached only if every row
   * binds and executes. endTransaction, in finally, then commits, or rolls back everything if an
   * exception escaped. An empty varargs call opens and commits an empty transaction.
   */
  @Override
  public void insert(Video... videos) {
    __db.beginTransaction();
    try {
      // Conflicting ids are skipped by OR IGNORE rather than thrown, so they never cause this
      // transaction to roll back.
      __insertionAdapterOfVideo.insert(videos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies each video in turn inside one transaction, with the same all-or-nothing rule as
   * insert.
   */
  @Override
  public void update(Video... videos) {
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the update once per video. Its row count is not returned
      // from here, so callers cannot tell whether any row matched.
      __updateAdapterOfVideo.handleMultiple(videos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(long videoId) {
    // The shared statement is acquired before the transaction begins and released only after it
    // ends, in finally. This returns it for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The id is bound at index 1. Deleting an id that has no row affects zero rows and is not an
      // error.
      _stmt.bindLong(_argIndex, videoId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Uses the same acquire, transaction and release order as delete.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Empties the table in one statement. Its own transaction means the delete is applied fully
      // or not at all.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Binds the id when get is called, but runs the query only when the Single is subscribed, on the
   * subscribing thread. Each subscription runs the query again with the same bound id.
   */
  @Override
  public Single<Video> get(long videoId) {
    final String _sql = "SELECT * FROM videos WHERE id = ?";
    // Takes a pooled query object sized for one argument. It goes back to the pool in finalize
    // below, not when the query finishes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, videoId);
    // A Single built with fromCallable cannot emit null, so a missing row has to become an error
    // rather than an empty value.
    return Single.fromCallable(new Callable<Video>() {
      @Override
      public Video call() throws Exception {
        // The cursor is closed in finally on every path, including when the empty-result exception
        // is thrown.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up once, by name. A missing column throws before any row
          // is read, which is how a schema mismatch shows up.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
          final int _cursorIndexOfIsDrmEnabled = _cursor.getColumnIndexOrThrow("isDrmEnabled");
          final int _cursorIndexOfIsFree = _cursor.getColumnIndexOrThrow("isFree");
          final int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("shortDescription");
          final int _cursorIndexOfIsCommentingEnabled = _cursor.getColumnIndexOrThrow("isCommentingEnabled");
          final int _cursorIndexOfIsLiveStream = _cursor.getColumnIndexOrThrow("isLiveStream");
          final int _cursorIndexOfLiveStatus = _cursor.getColumnIndexOrThrow("liveStatus");
          final int _cursorIndexOfScheduledAt = _cursor.getColumnIndexOrThrow("scheduledAt");
          final int _cursorIndexOfSmall = _cursor.getColumnIndexOrThrow("small");
          final int _cursorIndexOfMedium = _cursor.getColumnIndexOrThrow("medium");
          final int _cursorIndexOfLarge = _cursor.getColumnIndexOrThrow("large");
          final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
          final int _cursorIndexOfComments = _cursor.getColumnIndexOrThrow("video_linkscomments");
          final int _cursorIndexOfFiles = _cursor.getColumnIndexOrThrow("video_linksfiles");
          final int _cursorIndexOfSelf = _cursor.getColumnIndexOrThrow("video_linksself");
          final int _cursorIndexOfSite = _cursor.getColumnIndexOrThrow("video_linkssite");
          final int _cursorIndexOfVideoPage = _cursor.getColumnIndexOrThrow("video_linksvideoPage");
          final int _cursorIndexOfAdvertising = _cursor.getColumnIndexOrThrow("video_linksadvertising");
          final int _cursorIndexOfSeconds = _cursor.getColumnIndexOrThrow("seconds");
          final int _cursorIndexOfFormatted = _cursor.getColumnIndexOrThrow("formatted");
          final int _cursorIndexOfSeriesName = _cursor.getColumnIndexOrThrow("seriesName");
          final int _cursorIndexOfPlaylistName = _cursor.getColumnIndexOrThrow("playlistName");
          final int _cursorIndexOfCustomAdLink = _cursor.getColumnIndexOrThrow("customAdLink");
          final int _cursorIndexOfMovieName = _cursor.getColumnIndexOrThrow("movieName");
          final int _cursorIndexOfMerchant = _cursor.getColumnIndexOrThrow("merchant");
          final int _cursorIndexOfAssetId = _cursor.getColumnIndexOrThrow("assetId");
          final int _cursorIndexOfHref = _cursor.getColumnIndexOrThrow("href");
          final tv.vhx.api.models.video.Video _result;
          // Only the first row is mapped. Any further rows the cursor might hold are ignored.
          if(_cursor.moveToFirst()) {
            final tv.vhx.api.models.Thumbnail _tmpThumbnail;
            // The Thumbnail is filled from its columns when any of them is non-null. When all four
            // are NULL, an empty Thumbnail is still set, so a Video read here never has a null
            // thumbnail.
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
              _tmpThumbnail = new tv.vhx.api.models.Thumbnail();
            }
            final tv.vhx.api.models.video.VideoLinks _tmpLinks;
            // VideoLinks is created only if at least one of the six link columns is non-null.
            // Every link, including the NULL ones, then goes through the converter. If all six are
            // NULL, links is null.
            if (! (_cursor.isNull(_cursorIndexOfComments) && _cursor.isNull(_cursorIndexOfFiles) && _cursor.isNull(_cursorIndexOfSelf) && _cursor.isNull(_cursorIndexOfSite) && _cursor.isNull(_cursorIndexOfVideoPage) && _cursor.isNull(_cursorIndexOfAdvertising))) {
              final tv.vhx.api.models.Link _tmpComments;
              final java.lang.String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfComments);
              _tmpComments = __linkTypeConverter.toLink(_tmp);
              final tv.vhx.api.models.Link _tmpFiles;
              final java.lang.String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfFiles);
              _tmpFiles = __linkTypeConverter.toLink(_tmp_1);
              final tv.vhx.api.models.Link _tmpSelf;
              final java.lang.String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfSelf);
              _tmpSelf = __linkTypeConverter.toLink(_tmp_2);
              final tv.vhx.api.models.Link _tmpSite;
              final java.lang.String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfSite);
              _tmpSite = __linkTypeConverter.toLink(_tmp_3);
              final tv.vhx.api.models.Link _tmpVideoPage;
              final java.lang.String _tmp_4;
              _tmp_4 = _cursor.getString(_cursorIndexOfVideoPage);
              _tmpVideoPage = __linkTypeConverter.toLink(_tmp_4);
              final tv.vhx.api.models.Link _tmpAdvertising;
              final java.lang.String _tmp_5;
              _tmp_5 = _cursor.getString(_cursorIndexOfAdvertising);
              _tmpAdvertising = __linkTypeConverter.toLink(_tmp_5);
              // The links are passed by position, in the order comments, files, self, site,
              // videoPage, advertising. This must match the order of the VideoLinks constructor's
              // parameters.
              _tmpLinks = new tv.vhx.api.models.video.VideoLinks(_tmpComments,_tmpFiles,_tmpSelf,_tmpSite,_tmpVideoPage,_tmpAdvertising);
            }  else  {
              _tmpLinks = null;
            }
            final tv.vhx.api.models.video.Duration _tmpDuration;
            // A Duration exists when either of its columns is non-null. Example: seconds 90 with
            // formatted NULL still gives a Duration with seconds 90 and a null formatted.
            if (! (_cursor.isNull(_cursorIndexOfSeconds) && _cursor.isNull(_cursorIndexOfFormatted))) {
              _tmpDuration = new tv.vhx.api.models.video.Duration();
              final long _tmpSeconds;
              _tmpSeconds = _cursor.getLong(_cursorIndexOfSeconds);
              _tmpDuration.setSeconds(_tmpSeconds);
              final java.lang.String _tmpFormatted;
              _tmpFormatted = _cursor.getString(_cursorIndexOfFormatted);
              _tmpDuration.setFormatted(_tmpFormatted);
            }  else  {
              _tmpDuration = null;
            }
            final com.valrebex.player.vhx.model.Metadata _tmpMetadata;
            // Metadata follows the same rule: it is null only when all four of its columns are
            // NULL.
            if (! (_cursor.isNull(_cursorIndexOfSeriesName) && _cursor.isNull(_cursorIndexOfPlaylistName) && _cursor.isNull(_cursorIndexOfCustomAdLink) && _cursor.isNull(_cursorIndexOfMovieName))) {
              _tmpMetadata = new com.valrebex.player.vhx.model.Metadata();
              final java.lang.String _tmpSeriesName;
              _tmpSeriesName = _cursor.getString(_cursorIndexOfSeriesName);
              _tmpMetadata.setSeriesName(_tmpSeriesName);
              final java.lang.String _tmpPlaylistName;
              _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
              _tmpMetadata.setPlaylistName(_tmpPlaylistName);
              final java.lang.String _tmpCustomAdLink;
              _tmpCustomAdLink = _cursor.getString(_cursorIndexOfCustomAdLink);
              _tmpMetadata.setCustomAdLink(_tmpCustomAdLink);
              final java.lang.String _tmpMovieName;
              _tmpMovieName = _cursor.getString(_cursorIndexOfMovieName);
              _tmpMetadata.setMovieName(_tmpMovieName);
            }  else  {
              _tmpMetadata = null;
            }
            final tv.vhx.api.models.video.DrmInfo _tmpDrm;
            // DrmInfo is created when merchant, assetId or href is non-null. The Widevine, links
            // and license objects beneath it are created only when href itself is non-null.
            if (! (_cursor.isNull(_cursorIndexOfMerchant) && _cursor.isNull(_cursorIndexOfAssetId) && _cursor.isNull(_cursorIndexOfHref))) {
              final tv.vhx.api.models.video.Widevine _tmpWidevine;
              if (! (_cursor.isNull(_cursorIndexOfHref))) {
                final tv.vhx.api.models.video.WidevineLinks _tmpLinks_1;
                if (! (_cursor.isNull(_cursorIndexOfHref))) {
                  final tv.vhx.api.models.Link _tmpLicense;
                  if (! (_cursor.isNull(_cursorIndexOfHref))) {
                    _tmpLicense = new tv.vhx.api.models.Link();
                    final java.lang.String _tmpHref;
                    _tmpHref = _cursor.getString(_cursorIndexOfHref);
                    _tmpLicense.setHref(_tmpHref);
                  }  else  {
                    _tmpLicense = null;
                  }
                  _tmpLinks_1 = new tv.vhx.api.models.video.WidevineLinks();
                  _tmpLinks_1.setLicense(_tmpLicense);
                }  else  {
                  _tmpLinks_1 = null;
                }
                _tmpWidevine = new tv.vhx.api.models.video.Widevine();
                _tmpWidevine.setLinks(_tmpLinks_1);
              }  else  {
                _tmpWidevine = null;
              }
              // Merchant and assetId are copied as read, so either may be null inside a non-null
              // DrmInfo.
              _tmpDrm = new tv.vhx.api.models.video.DrmInfo();
              final java.lang.String _tmpMerchant;
              _tmpMerchant = _cursor.getString(_cursorIndexOfMerchant);
              _tmpDrm.setMerchant(_tmpMerchant);
              final java.lang.String _tmpAssetId;
              _tmpAssetId = _cursor.getString(_cursorIndexOfAssetId);
              _tmpDrm.setAssetId(_tmpAssetId);
              _tmpDrm.setWidevine(_tmpWidevine);
            }  else  {
              _tmpDrm = null;
            }
            // The Video is created empty and filled through setters. The nested objects built
            // above are attached last.
            _result = new tv.vhx.api.models.video.Video();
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
            final java.lang.Long _tmp_6;
            // Dates are read as a nullable Long, so a NULL column reaches the converter as null
            // rather than as a number.
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = __dateTypeConverter.toDate(_tmp_6);
            _result.setCreatedAt(_tmpCreatedAt);
            final java.util.Date _tmpUpdatedAt;
            final java.lang.Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = __dateTypeConverter.toDate(_tmp_7);
            _result.setUpdatedAt(_tmpUpdatedAt);
            final java.lang.String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(_tmpTitle);
            final java.lang.String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            _result.setStatus(_tmpStatus);
            final java.lang.String _tmpUri;
            _tmpUri = _cursor.getString(_cursorIndexOfUri);
            _result.setUri(_tmpUri);
            final boolean _tmpIsDrmEnabled;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsDrmEnabled);
            // Any non-zero integer counts as true, not only 1.
            _tmpIsDrmEnabled = _tmp_8 != 0;
            _result.setDrmEnabled(_tmpIsDrmEnabled);
            final boolean _tmpIsFree;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsFree);
            _tmpIsFree = _tmp_9 != 0;
            _result.setFree(_tmpIsFree);
            final java.lang.String _tmpShortDescription;
            _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
            _result.setShortDescription(_tmpShortDescription);
            final boolean _tmpIsCommentingEnabled;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIsCommentingEnabled);
            _tmpIsCommentingEnabled = _tmp_10 != 0;
            _result.setCommentingEnabled(_tmpIsCommentingEnabled);
            final boolean _tmpIsLiveStream;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfIsLiveStream);
            _tmpIsLiveStream = _tmp_11 != 0;
            _result.setLiveStream(_tmpIsLiveStream);
            final java.lang.String _tmpLiveStatus;
            _tmpLiveStatus = _cursor.getString(_cursorIndexOfLiveStatus);
            _result.setLiveStatus(_tmpLiveStatus);
            final java.util.Date _tmpScheduledAt;
            final java.lang.Long _tmp_12;
            if (_cursor.isNull(_cursorIndexOfScheduledAt)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getLong(_cursorIndexOfScheduledAt);
            }
            _tmpScheduledAt = __dateTypeConverter.toDate(_tmp_12);
            _result.setScheduledAt(_tmpScheduledAt);
            _result.setThumbnail(_tmpThumbnail);
            _result.setLinks(_tmpLinks);
            _result.setDuration(_tmpDuration);
            _result.setMetadata(_tmpMetadata);
            _result.setDrm(_tmpDrm);
          } else {
            // When there is no row, the result is left null, and the next check turns that into an
            // error.
            _result = null;
          }
          if(_result == null) {
            // The error message includes the SQL text with its placeholder, not the bound id
            // value.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query only when this callable is garbage-collected. Until then the
      // bound statement stays valid for every subscription.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Builds an IN list with one placeholder per element. Example: ids [5, 9, 12] give SELECT * FROM
   * videos WHERE id IN (?,?,?), with 5, 9 and 12 bound at 1, 2 and 3.
   */
  @Override
  public Single<List<Video>> getByIds(List<Long> videoIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM videos WHERE id IN (");
    // An empty list produces IN (), which SQLite treats as matching no rows, so the Single emits
    // an empty list.
    final int _inputSize = videoIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed parameters come before the list, so the argument count equals the list size. A very
    // long list can exceed SQLite's limit on bound parameters and fail when the query runs.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Elements are bound in list order, starting at index 1.
    for (Long _item : videoIds) {
      // A null element is bound as NULL, which IN never matches, so it adds nothing to the result.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // As in get, the ids are bound now and the query runs again on each subscription.
    return Single.fromCallable(new Callable<List<Video>>() {
      @Override
      public List<Video> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are resolved once per query, not once per row.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
          final int _cursorIndexOfIsDrmEnabled = _cursor.getColumnIndexOrThrow("isDrmEnabled");
          final int _cursorIndexOfIsFree = _cursor.getColumnIndexOrThrow("isFree");
          final int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("shortDescription");
          final int _cursorIndexOfIsCommentingEnabled = _cursor.getColumnIndexOrThrow("isCommentingEnabled");
          final int _cursorIndexOfIsLiveStream = _cursor.getColumnIndexOrThrow("isLiveStream");
          final int _cursorIndexOfLiveStatus = _cursor.getColumnIndexOrThrow("liveStatus");
          final int _cursorIndexOfScheduledAt = _cursor.getColumnIndexOrThrow("scheduledAt");
          final int _cursorIndexOfSmall = _cursor.getColumnIndexOrThrow("small");
          final int _cursorIndexOfMedium = _cursor.getColumnIndexOrThrow("medium");
          final int _cursorIndexOfLarge = _cursor.getColumnIndexOrThrow("large");
          final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
          final int _cursorIndexOfComments = _cursor.getColumnIndexOrThrow("video_linkscomments");
          final int _cursorIndexOfFiles = _cursor.getColumnIndexOrThrow("video_linksfiles");
          final int _cursorIndexOfSelf = _cursor.getColumnIndexOrThrow("video_linksself");
          final int _cursorIndexOfSite = _cursor.getColumnIndexOrThrow("video_linkssite");
          final int _cursorIndexOfVideoPage = _cursor.getColumnIndexOrThrow("video_linksvideoPage");
          final int _cursorIndexOfAdvertising = _cursor.getColumnIndexOrThrow("video_linksadvertising");
          final int _cursorIndexOfSeconds = _cursor.getColumnIndexOrThrow("seconds");
          final int _cursorIndexOfFormatted = _cursor.getColumnIndexOrThrow("formatted");
          final int _cursorIndexOfSeriesName = _cursor.getColumnIndexOrThrow("seriesName");
          final int _cursorIndexOfPlaylistName = _cursor.getColumnIndexOrThrow("playlistName");
          final int _cursorIndexOfCustomAdLink = _cursor.getColumnIndexOrThrow("customAdLink");
          final int _cursorIndexOfMovieName = _cursor.getColumnIndexOrThrow("movieName");
          final int _cursorIndexOfMerchant = _cursor.getColumnIndexOrThrow("merchant");
          final int _cursorIndexOfAssetId = _cursor.getColumnIndexOrThrow("assetId");
          final int _cursorIndexOfHref = _cursor.getColumnIndexOrThrow("href");
          // The list is sized to the row count. Rows come back in the database's order, not the
          // order of videoIds, and an id listed twice still yields its video only once.
          final java.util.List<tv.vhx.api.models.video.Video> _result = new java.util.ArrayList<tv.vhx.api.models.video.Video>(_cursor.getCount());
          // Each row goes through the same mapping as get, so the rules for null nested objects,
          // the empty thumbnail and the booleans hold for every item.
          while(_cursor.moveToNext()) {
            final tv.vhx.api.models.video.Video _item_1;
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
              _tmpThumbnail = new tv.vhx.api.models.Thumbnail();
            }
            final tv.vhx.api.models.video.VideoLinks _tmpLinks;
            if (! (_cursor.isNull(_cursorIndexOfComments) && _cursor.isNull(_cursorIndexOfFiles) && _cursor.isNull(_cursorIndexOfSelf) && _cursor.isNull(_cursorIndexOfSite) && _cursor.isNull(_cursorIndexOfVideoPage) && _cursor.isNull(_cursorIndexOfAdvertising))) {
              final tv.vhx.api.models.Link _tmpComments;
              final java.lang.String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfComments);
              _tmpComments = __linkTypeConverter.toLink(_tmp);
              final tv.vhx.api.models.Link _tmpFiles;
              final java.lang.String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfFiles);
              _tmpFiles = __linkTypeConverter.toLink(_tmp_1);
              final tv.vhx.api.models.Link _tmpSelf;
              final java.lang.String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfSelf);
              _tmpSelf = __linkTypeConverter.toLink(_tmp_2);
              final tv.vhx.api.models.Link _tmpSite;
              final java.lang.String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfSite);
              _tmpSite = __linkTypeConverter.toLink(_tmp_3);
              final tv.vhx.api.models.Link _tmpVideoPage;
              final java.lang.String _tmp_4;
              _tmp_4 = _cursor.getString(_cursorIndexOfVideoPage);
              _tmpVideoPage = __linkTypeConverter.toLink(_tmp_4);
              final tv.vhx.api.models.Link _tmpAdvertising;
              final java.lang.String _tmp_5;
              _tmp_5 = _cursor.getString(_cursorIndexOfAdvertising);
              _tmpAdvertising = __linkTypeConverter.toLink(_tmp_5);
              _tmpLinks = new tv.vhx.api.models.video.VideoLinks(_tmpComments,_tmpFiles,_tmpSelf,_tmpSite,_tmpVideoPage,_tmpAdvertising);
            }  else  {
              _tmpLinks = null;
            }
            final tv.vhx.api.models.video.Duration _tmpDuration;
            if (! (_cursor.isNull(_cursorIndexOfSeconds) && _cursor.isNull(_cursorIndexOfFormatted))) {
              _tmpDuration = new tv.vhx.api.models.video.Duration();
              final long _tmpSeconds;
              _tmpSeconds = _cursor.getLong(_cursorIndexOfSeconds);
              _tmpDuration.setSeconds(_tmpSeconds);
              final java.lang.String _tmpFormatted;
              _tmpFormatted = _cursor.getString(_cursorIndexOfFormatted);
              _tmpDuration.setFormatted(_tmpFormatted);
            }  else  {
              _tmpDuration = null;
            }
            final com.valrebex.player.vhx.model.Metadata _tmpMetadata;
            if (! (_cursor.isNull(_cursorIndexOfSeriesName) && _cursor.isNull(_cursorIndexOfPlaylistName) && _cursor.isNull(_cursorIndexOfCustomAdLink) && _cursor.isNull(_cursorIndexOfMovieName))) {
              _tmpMetadata = new com.valrebex.player.vhx.model.Metadata();
              final java.lang.String _tmpSeriesName;
              _tmpSeriesName = _cursor.getString(_cursorIndexOfSeriesName);
              _tmpMetadata.setSeriesName(_tmpSeriesName);
              final java.lang.String _tmpPlaylistName;
              _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
              _tmpMetadata.setPlaylistName(_tmpPlaylistName);
              final java.lang.String _tmpCustomAdLink;
              _tmpCustomAdLink = _cursor.getString(_cursorIndexOfCustomAdLink);
              _tmpMetadata.setCustomAdLink(_tmpCustomAdLink);
              final java.lang.String _tmpMovieName;
              _tmpMovieName = _cursor.getString(_cursorIndexOfMovieName);
              _tmpMetadata.setMovieName(_tmpMovieName);
            }  else  {
              _tmpMetadata = null;
            }
            final tv.vhx.api.models.video.DrmInfo _tmpDrm;
            // Example: a row with only assetId set gives a DrmInfo holding that assetId, a null
            // merchant and no Widevine part.
            if (! (_cursor.isNull(_cursorIndexOfMerchant) && _cursor.isNull(_cursorIndexOfAssetId) && _cursor.isNull(_cursorIndexOfHref))) {
              final tv.vhx.api.models.video.Widevine _tmpWidevine;
              if (! (_cursor.isNull(_cursorIndexOfHref))) {
                final tv.vhx.api.models.video.WidevineLinks _tmpLinks_1;
                if (! (_cursor.isNull(_cursorIndexOfHref))) {
                  final tv.vhx.api.models.Link _tmpLicense;
                  if (! (_cursor.isNull(_cursorIndexOfHref))) {
                    _tmpLicense = new tv.vhx.api.models.Link();
                    final java.lang.String _tmpHref;
                    _tmpHref = _cursor.getString(_cursorIndexOfHref);
                    _tmpLicense.setHref(_tmpHref);
                  }  else  {
                    _tmpLicense = null;
                  }
                  _tmpLinks_1 = new tv.vhx.api.models.video.WidevineLinks();
                  _tmpLinks_1.setLicense(_tmpLicense);
                }  else  {
                  _tmpLinks_1 = null;
                }
                _tmpWidevine = new tv.vhx.api.models.video.Widevine();
                _tmpWidevine.setLinks(_tmpLinks_1);
              }  else  {
                _tmpWidevine = null;
              }
              _tmpDrm = new tv.vhx.api.models.video.DrmInfo();
              final java.lang.String _tmpMerchant;
              _tmpMerchant = _cursor.getString(_cursorIndexOfMerchant);
              _tmpDrm.setMerchant(_tmpMerchant);
              final java.lang.String _tmpAssetId;
              _tmpAssetId = _cursor.getString(_cursorIndexOfAssetId);
              _tmpDrm.setAssetId(_tmpAssetId);
              _tmpDrm.setWidevine(_tmpWidevine);
            }  else  {
              _tmpDrm = null;
            }
            // Scalar fields are copied after the nested objects, exactly as in get. Any change to
            // the mapping has to be made in both methods.
            _item_1 = new tv.vhx.api.models.video.Video();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item_1.setId(_tmpId);
            final java.lang.String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item_1.setName(_tmpName);
            final java.lang.String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item_1.setDescription(_tmpDescription);
            final java.util.Date _tmpCreatedAt;
            final java.lang.Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = __dateTypeConverter.toDate(_tmp_6);
            _item_1.setCreatedAt(_tmpCreatedAt);
            final java.util.Date _tmpUpdatedAt;
            final java.lang.Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = __dateTypeConverter.toDate(_tmp_7);
            _item_1.setUpdatedAt(_tmpUpdatedAt);
            final java.lang.String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item_1.setTitle(_tmpTitle);
            final java.lang.String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            _item_1.setStatus(_tmpStatus);
            final java.lang.String _tmpUri;
            _tmpUri = _cursor.getString(_cursorIndexOfUri);
            _item_1.setUri(_tmpUri);
            final boolean _tmpIsDrmEnabled;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsDrmEnabled);
            _tmpIsDrmEnabled = _tmp_8 != 0;
            _item_1.setDrmEnabled(_tmpIsDrmEnabled);
            final boolean _tmpIsFree;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsFree);
            _tmpIsFree = _tmp_9 != 0;
            _item_1.setFree(_tmpIsFree);
            final java.lang.String _tmpShortDescription;
            _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
            _item_1.setShortDescription(_tmpShortDescription);
            final boolean _tmpIsCommentingEnabled;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIsCommentingEnabled);
            _tmpIsCommentingEnabled = _tmp_10 != 0;
            _item_1.setCommentingEnabled(_tmpIsCommentingEnabled);
            final boolean _tmpIsLiveStream;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfIsLiveStream);
            _tmpIsLiveStream = _tmp_11 != 0;
            _item_1.setLiveStream(_tmpIsLiveStream);
            final java.lang.String _tmpLiveStatus;
            _tmpLiveStatus = _cursor.getString(_cursorIndexOfLiveStatus);
            _item_1.setLiveStatus(_tmpLiveStatus);
            final java.util.Date _tmpScheduledAt;
            final java.lang.Long _tmp_12;
            if (_cursor.isNull(_cursorIndexOfScheduledAt)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getLong(_cursorIndexOfScheduledAt);
            }
            _tmpScheduledAt = __dateTypeConverter.toDate(_tmp_12);
            _item_1.setScheduledAt(_tmpScheduledAt);
            _item_1.setThumbnail(_tmpThumbnail);
            _item_1.setLinks(_tmpLinks);
            _item_1.setDuration(_tmpDuration);
            _item_1.setMetadata(_tmpMetadata);
            _item_1.setDrm(_tmpDrm);
            // Every matched row is added. An id with no stored video simply has no entry, and no
            // error is raised for it.
            _result.add(_item_1);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          // Unlike get, zero matches still succeed and emit an empty list.
          return _result;
        } finally {
          // The cursor is closed in finally, even when a column lookup or a converter throws.
          _cursor.close();
        }
      }

      // Releases the query the same deferred way as in get. The bound ids stay with the statement
      // until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
