package com.valmelor.global.gamesdk.proguard.channel

import com.valmelor.global.gamesdk.internal.AppContextHolder
import com.valmelor.global.gamesdk.proguard.support.ManifestMetaData

object ChannelInfo {

    /**
     * The distribution channel from the manifest's ksdk.channel_id, "" when none is set.
     */
    fun getChannel(): String =
        ManifestMetaData.getMetaString(AppContextHolder.getContext(), "ksdk.channel_id") ?: ""
}
