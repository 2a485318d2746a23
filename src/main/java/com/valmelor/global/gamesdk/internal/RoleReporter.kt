/*
 * Sends a player's role data to the server in the background: reportRole flattens a RoleInfo into
 * a string map and passes it to ApiClient's service inside a GlobalScope coroutine. The returned
 * Job lets callers wait for or cancel the report.
 */
package com.valmelor.global.gamesdk.internal

import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.internal.api.ApiClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RoleReporter {
    fun reportRole(roleInfo: RoleInfo): Job = GlobalScope.launch {
        // Numeric fields are sent as strings via toString, and behavior contributes its value
        // field.
        val map = mapOf(
            "dataType" to roleInfo.behavior.value.toString(),
            "game_uid" to roleInfo.userId,
            "roleid" to roleInfo.id,
            "rolename" to roleInfo.name,
            "rolelevel" to roleInfo.level.toString(),
            "vip_level" to roleInfo.vipLevel.toString(),
            "tower_level" to roleInfo.cityLevel.toString(),
            "gate_level" to roleInfo.campaignLevel.toString(),
            "serverid" to roleInfo.serverId,
            "servername" to roleInfo.serverName,
            "coin_num" to roleInfo.virtualCurrencyAmount.toString(),
        )
        // Report failures are only logged, never propagated.
        try {
            ApiClient.apiService.reportRoleInfo(map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
