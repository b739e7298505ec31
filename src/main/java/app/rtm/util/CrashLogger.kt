package app.rtm.util

import android.util.Log

object CrashLogger {
    fun log(throwable: Throwable) {
        Log.e("CrashLogger", throwable.toString(), throwable)
    }
}
