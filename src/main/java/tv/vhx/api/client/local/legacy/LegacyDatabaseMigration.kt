package tv.vhx.api.client.local.legacy

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.vhx.api.client.local.VimeoOTTLocalStorage

/**
 * Brings the local database to the current schema: opening it runs Room's migrations. Safe to run
 * again; the callback runs on the main thread with the outcome.
 */
object LegacyDatabaseMigration {

    fun migrate(callback: (Boolean) -> Unit) {
        Completable.fromAction { VimeoOTTLocalStorage.database.openHelper.writableDatabase }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback(true) }, { callback(false) })
    }
}
