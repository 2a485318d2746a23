/*
 * A startup unit naming its prerequisite task classes and running suspendable work with a Context.
 */
package com.valmelor.global.gamesdk.proguard.startup

import android.content.Context

interface StartupTask {

    fun getDependencies(): List<Class<out StartupTask>>

    suspend fun execute(context: Context)

}
