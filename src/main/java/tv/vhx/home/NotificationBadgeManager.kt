package tv.vhx.home

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Badges of the home tab bar: one stream per tab telling whether its badge should show. The My
 * List toggles raise the LISTS badge; the Lists screen lowers it once seen.
 */
object NotificationBadgeManager {

    private val badges = mutableMapOf<HomeTabBar.HomeTabBarItem, BehaviorSubject<Boolean>>()

    @Synchronized
    private fun subject(item: HomeTabBar.HomeTabBarItem) = badges.getOrPut(item) { BehaviorSubject.create() }

    fun getBadgeObservable(item: HomeTabBar.HomeTabBarItem): Observable<Boolean>? = subject(item)

    fun setBadgeVisible(item: HomeTabBar.HomeTabBarItem, visible: Boolean) {
        subject(item).onNext(visible)
    }
}
