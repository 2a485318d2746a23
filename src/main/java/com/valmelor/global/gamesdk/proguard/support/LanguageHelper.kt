package com.valmelor.global.gamesdk.proguard.support

import android.content.Context

object LanguageHelper {

    /**
     * The app's current language as "language-COUNTRY" (e.g. "en-US"), or the language alone when
     * no country is set.
     */
    fun getLanguage(context: Context): String {
        val locale = context.resources.configuration.locales[0]
        return if (locale.country.isEmpty()) locale.language else "${locale.language}-${locale.country}"
    }
}
