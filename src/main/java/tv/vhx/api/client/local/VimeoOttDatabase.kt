/*
 * Room database for locally cached catalog items, videos with their files and subtitles, play
 * states, offline downloads, purchases and analytics events, with one DAO accessor per table.
 * create() builds it under a file name taken from the app_name resource. The schema is at version
 * 4. Only the 3-to-4 migration is registered, and it adds one column to videos.
 */
package tv.vhx.api.client.local

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.arch.persistence.room.migration.Migration
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.local.AnalyticsPlatformEventDao
import tv.vhx.api.analytics.local.AnalyticsVideoEventDao
import tv.vhx.api.analytics.models.AnalyticsPlatformEvent
import tv.vhx.api.analytics.models.AnalyticsVideoEvent
import tv.vhx.api.client.local.collection.CollectionDao
import tv.vhx.api.client.local.collection.CollectionEmbeddedDao
import tv.vhx.api.client.local.item.ItemRelationshipDao
import tv.vhx.api.client.local.product.ProductDao
import tv.vhx.api.client.local.purchase.PurchaseDao
import tv.vhx.api.client.local.purchase.PurchaseItemDao
import tv.vhx.api.client.local.video.OfflineVideoDao
import tv.vhx.api.client.local.video.VideoDao
import tv.vhx.api.client.local.video.files.VideoFileDao
import tv.vhx.api.client.local.video.playstate.PlayStateDao
import tv.vhx.api.client.local.video.subtitle.OfflineSubtitleDao
import tv.vhx.api.client.local.video.subtitle.SubtitleDao
import tv.vhx.api.models.DateTypeConverter
import tv.vhx.api.models.DownloadStatusReasonTypeConverter
import tv.vhx.api.models.DownloadStatusTypeConverter
import tv.vhx.api.models.LinkTypeConverter
import tv.vhx.api.models.Product
import tv.vhx.api.models.StringListTypeConverter
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.CollectionEmbedded
import tv.vhx.api.models.item.ItemRelationship
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.purchase.PurchaseItem
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.VideoFile
import tv.vhx.api.models.video.playstate.PlayState
import tv.vhx.api.models.video.subtitle.OfflineSubtitle
import tv.vhx.api.models.video.subtitle.Subtitle

/**
 * Adding, removing or changing an entity's columns changes the schema, which needs a version bump
 * and a matching Migration. With exportSchema false, no schema file is written.
 */
@Database(
        entities = [
            Product::class,

            Collection::class,
            CollectionEmbedded::class,

            Video::class,
            Subtitle::class,
            PlayState::class,
            VideoFile::class,

            ItemRelationship::class,

            OfflineVideo::class,
            OfflineSubtitle::class,

            Purchase::class,
            PurchaseItem::class,

            // analytics
            AnalyticsPlatformEvent::class,
            AnalyticsVideoEvent::class
        ],
        version = 4,
        exportSchema = false
)
/**
 * These converters let Room store link, string list, date and download status fields as column
 * values.
 */
@TypeConverters(LinkTypeConverter::class, StringListTypeConverter::class, DateTypeConverter::class, DownloadStatusTypeConverter::class, DownloadStatusReasonTypeConverter::class)
internal abstract class VimeoOttDatabase : RoomDatabase() {

    abstract fun products(): ProductDao

    abstract fun collections(): CollectionDao
    abstract fun collectionsEmbedded(): CollectionEmbeddedDao

    abstract fun videos(): VideoDao
    abstract fun subtitles(): SubtitleDao
    abstract fun playStates(): PlayStateDao
    abstract fun videoFiles(): VideoFileDao

    abstract fun items(): ItemRelationshipDao

    abstract fun offlineVideos(): OfflineVideoDao
    abstract fun offlineSubtitles(): OfflineSubtitleDao

    abstract fun purchaseInfos(): PurchaseItemDao
    abstract fun purchases(): PurchaseDao

    // analytics
    abstract fun analyticsPlatformEvents(): AnalyticsPlatformEventDao
    abstract fun analyticsVideoEvents(): AnalyticsVideoEventDao

    companion object {
        fun create(): VimeoOttDatabase {
            // The file name follows the app_name string resource, so changing that string opens a
            // different database file.
            val databaseName = "${VHXApplication.getString(R.string.app_name)}.db"
            // Each call builds a new database instance.
            return Room.databaseBuilder(
                    VHXApplication.context,
                    VimeoOttDatabase::class.java,
                    databaseName
            ).addMigrations(MIGRATION_3_4).build()
        }

        /**
         * Upgrades version-3 databases in place so existing rows are kept. The new column must
         * match the customAdLink field Room expects on the videos table.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column is nullable TEXT, so existing rows receive NULL.
                database.execSQL("ALTER TABLE videos ADD COLUMN customAdLink TEXT")
            }
        }

    }

}
