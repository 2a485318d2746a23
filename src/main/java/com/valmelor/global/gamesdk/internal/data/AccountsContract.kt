/*
 * Names the accounts table and its columns as constants, which the table's CREATE statement and
 * AccountEntry.fromCursor both use.
 */
package com.valmelor.global.gamesdk.internal.data

import android.provider.BaseColumns

/**
 * @Description: 账号数据契约
 */
object AccountsContract: BaseColumns {
    const val TABLE_ACCOUNTS = "accounts"
    const val COLUMN_UID = "uid"
    const val COLUMN_USERNAME = "username"
    const val COLUMN_PASSWORD = "password"
    const val COLUMN_EMAIL = "email"
    const val COLUMN_CREATE_TIME = "create_time"
    const val COLUMN_UPDATE_TIME = "update_time"
}
