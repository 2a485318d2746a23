/*
 * Holds one row of the accounts table, and fromCursor rebuilds it from a cursor placed on such a
 * row, reading the columns by the names in AccountsContract.
 */
package com.valmelor.global.gamesdk.internal.data

import android.database.Cursor

/**
 * @Description: 游戏账号数据实体，记录注册/登录的游戏账号信息
 */
data class AccountEntry(
    val uid: String,
    val accountName: String,
    val secret: String?,
    val email: String?,
    val createTime: Long = System.currentTimeMillis(),
    val updateTime: Long = System.currentTimeMillis()
) {
    companion object {
        /**
         * The cursor must already be on a row that includes every column read here.
         */
        fun fromCursor(cursor: Cursor): AccountEntry {
            val uid = cursor.getString(cursor.getColumnIndex(AccountsContract.COLUMN_UID))
            val username = cursor.getString(cursor.getColumnIndex(AccountsContract.COLUMN_USERNAME))
            // password and email are checked with isNull so that a SQL NULL becomes a Kotlin null,
            // while uid and username are read directly.
            val password = if (cursor.isNull(cursor.getColumnIndex(AccountsContract.COLUMN_PASSWORD)))
                null
            else
                cursor.getString(cursor.getColumnIndex(AccountsContract.COLUMN_PASSWORD))
            val email = if (cursor.isNull(cursor.getColumnIndex(AccountsContract.COLUMN_EMAIL)))
                null
            else
                cursor.getString(cursor.getColumnIndex(AccountsContract.COLUMN_EMAIL))
            val createTime = cursor.getLong(cursor.getColumnIndex(AccountsContract.COLUMN_CREATE_TIME))
            val updateTime = cursor.getLong(cursor.getColumnIndex(AccountsContract.COLUMN_UPDATE_TIME))
            // The password column fills the secret property.
            return AccountEntry(uid, username, password, email, createTime, updateTime)
        }
    }
}
