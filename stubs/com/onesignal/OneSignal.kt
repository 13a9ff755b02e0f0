// Stand-in for the OneSignal push SDK: there is no push server here, so init() does nothing.
package com.onesignal

import android.content.Context

object OneSignal {
    enum class OSInFocusDisplayOption { Notification }

    fun startInit(context: Context) = Builder()

    class Builder {
        fun inFocusDisplaying(displayOption: OSInFocusDisplayOption) = this

        fun unsubscribeWhenNotificationsAreDisabled(set: Boolean) = this

        fun init() {}
    }
}
