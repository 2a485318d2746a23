/*
 * A startup task with no dependencies whose execute returns at once without doing anything.
 */
package com.valmelor.global.gamesdk.proguard.startup

import android.content.Context

internal class EmptyStartupTask : StartupTask {
    override fun getDependencies(): List<Class<out StartupTask>> {
        return emptyList()
    }

    override suspend fun execute(context: Context) {
        //nothing
    }
}
