/*
 * Keeps the current user's info in memory and loads it from the cache on demand. userId and
 * userLanguage first call ensureUserInfoIsUpToDate, which reads the database through noCache only
 * while nothing is held. setUserInfo and invalidate both route through the same change check,
 * which tells the controller the new user id whenever the held value changes.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.server.UserInfo

class UserInfosData(instance: DataLayer) : BaseDataLayer(instance) {
    /**
     * Absent means either not yet loaded or no user row, so while absent every accessor call
     * queries the database again.
     */
    private var cachedUserInfo: Optional<UserInfo> = Optional.absent()

    fun userId(): Optional<String> {
        ensureUserInfoIsUpToDate()
        if (cachedUserInfo.isPresent) {
            return Optional.of(cachedUserInfo.get().userId)
        }
        return Optional.absent()
    }

    fun userLanguage(): Optional<String> {
        ensureUserInfoIsUpToDate()
        if (cachedUserInfo.isPresent) {
            return Optional.of(cachedUserInfo.get().languageCode)
        }
        return Optional.absent()
    }

    /**
     * Always reads the database and never updates cachedUserInfo itself. The first row's long id
     * in column 0 is converted to a String.
     */
    internal val noCache: Optional<UserInfo>
        get() {
            dataLayer.cached.userInfos().result().use { cursor ->
                if (cursor.moveToNext()) {
                    return Optional.of(
                        UserInfo(
                            cursor.asLongOrZero(0).toString(),
                            cursor.asStringOrNull(1),
                            cursor.asStringOrEmpty(2),
                            cursor.asBoolOrFalse(3)
                        )
                    )
                } else {
                    return Optional.absent()
                }
            }
        }

    fun setUserInfo(userInfo: Optional<UserInfo>) {
        // Uses Optional equality, so setting absent when already absent sends no notification.
        if (cachedUserInfo != userInfo) {
            cachedUserInfo = userInfo
            val controller = Model.controller()
            controller.onUserIdChanged(
                if (cachedUserInfo.isPresent) Optional.of(cachedUserInfo.get().userId) else Optional.absent()
            )
        }
    }

    /**
     * Clearing after super.invalidate notifies the controller with an absent id if a user was
     * held, and the next accessor call reloads it.
     */
    override fun invalidate() {
        super.invalidate()
        setUserInfo(Optional.absent())
    }

    private fun ensureUserInfoIsUpToDate() {
        // A present value is never refreshed here, so database changes show up only after
        // invalidate or setUserInfo.
        if (!cachedUserInfo.isPresent) {
            setUserInfo(noCache)
        }
    }

    companion object {
        val rawAppAutolog: String?
            /**
             * @return the value of the autolog placeholder value from this app
             */
            get() {
                val autolog: String? = Model.instance().text(Strings.AUTOLOG)
                // Null and blank texts both give null, so "  " returns null.
                if (autolog == null || autolog.isBlank()) {
                    return null
                } else {
                    return autolog
                }
            }
    }
}
