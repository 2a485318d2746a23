/*
 * Stores saved accounts and login sessions in a local SQLite database. Both tables are written
 * with CONFLICT_REPLACE and read newest first by update time. AccountRepository[context] returns
 * one shared instance, which holds only the application context.
 */
package com.valmelor.global.gamesdk.internal.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

/**
 * The saved accounts and login sessions, over AccountDatabaseHelper's tables.
 */
class AccountRepository private constructor(context: Context) {

    data class UserTicket(val uid: String, val token: String, val username: String?)

    private val helper = AccountDatabaseHelper(context)

    /**
     * The most recently used account first.
     */
    fun getAllAccounts(): List<AccountEntry> {
        val accounts = ArrayList<AccountEntry>()
        /**
         * use closes the cursor after the loop; an empty table yields an empty list.
         */
        helper.readableDatabase.query(
            AccountsContract.TABLE_ACCOUNTS, null, null, null, null, null,
            "${AccountsContract.COLUMN_UPDATE_TIME} DESC"
        ).use { cursor ->
            while (cursor.moveToNext()) {
                accounts.add(AccountEntry.fromCursor(cursor))
            }
        }
        return accounts
    }

    fun saveAccount(account: AccountEntry) {
        val values = ContentValues().apply {
            put(AccountsContract.COLUMN_UID, account.uid)
            put(AccountsContract.COLUMN_USERNAME, account.accountName)
            put(AccountsContract.COLUMN_PASSWORD, account.secret)
            put(AccountsContract.COLUMN_EMAIL, account.email)
            put(AccountsContract.COLUMN_CREATE_TIME, account.createTime)
            put(AccountsContract.COLUMN_UPDATE_TIME, account.updateTime)
        }
        // CONFLICT_REPLACE deletes any existing row that clashes with a unique key of the table
        // and then inserts this one, so saving an account again updates it instead of failing.
        // Which columns are unique is set by AccountDatabaseHelper.
        helper.writableDatabase.insertWithOnConflict(
            AccountsContract.TABLE_ACCOUNTS, null, values, SQLiteDatabase.CONFLICT_REPLACE
        )
    }

    /**
     * The session saved last, or null when none is saved.
     */
    fun getLastTicket(): UserTicket? {
        // Columns are read by index, so the projection order uid, token, username must match
        // getString indexes 0, 1 and 2. The limit "1" keeps only the newest row.
        helper.readableDatabase.query(
            TABLE_TICKETS, arrayOf("uid", "token", "username"), null, null, null, null,
            "update_time DESC", "1"
        ).use { cursor ->
            return if (cursor.moveToFirst()) {
                UserTicket(cursor.getString(0), cursor.getString(1), cursor.getString(2))
            } else {
                null
            }
        }
    }

    fun saveTicket(uid: String, token: String, username: String?) {
        val now = System.currentTimeMillis()
        val values = ContentValues().apply {
            put("uid", uid)
            put("token", token)
            put("username", username)
            // Both times are set to now, so a replaced row also gets a fresh create_time, and this
            // ticket becomes the one getLastTicket returns next.
            put("create_time", now)
            put("update_time", now)
        }
        helper.writableDatabase.insertWithOnConflict(TABLE_TICKETS, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun removeTicket(uid: String) {
        helper.writableDatabase.delete(TABLE_TICKETS, "uid = ?", arrayOf(uid))
    }

    companion object {
        private const val TABLE_TICKETS = "user_tickets"

        private var instance: AccountRepository? = null

        @Synchronized
        operator fun get(context: Context): AccountRepository {
            // @Synchronized makes concurrent first calls build only one instance; later calls
            // ignore the context they pass.
            return instance ?: AccountRepository(context.applicationContext).also { instance = it }
        }
    }
}
