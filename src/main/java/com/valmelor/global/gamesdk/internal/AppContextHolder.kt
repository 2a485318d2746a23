/*
 * Keeps one application Context for the whole process; each setContext call replaces the stored
 * one.
 */
package com.valmelor.global.gamesdk.internal

import android.content.Context
import com.valmelor.global.gamesdk.proguard.provider.ContextProvider

object AppContextHolder: ContextProvider<Context> {
    private var context: Context? = null
    override fun setContext(context: Context) {
        this.context = context
    }

    override fun getContext(): Context {
        // Throws until setContext has run at least once.
        return context ?: throw IllegalStateException("sContext not set.")
    }
}
