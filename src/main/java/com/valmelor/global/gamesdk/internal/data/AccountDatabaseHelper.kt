/*
 * Opens the local account database through SQLiteOpenHelper and, when the database is first
 * created, builds two tables. The accounts table takes its column names from AccountsContract, and
 * user_tickets has its names written inline.
 */
package com.valmelor.global.gamesdk.internal.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.provider.BaseColumns

/**
 * @Description: 账号数据库连接帮助类
 */
class AccountDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {
        private const val DB_NAME = "xk_account"
        private const val DB_VERSION = 1

        /**
         * uid is UNIQUE, so a second plain insert with the same uid fails unless the caller picks
         * a replace or ignore conflict mode.
         */
        private const val CREATE_ACCOUNTS_SQL = "CREATE TABLE IF NOT EXISTS " +
                "${AccountsContract.TABLE_ACCOUNTS} (" +
                "${BaseColumns._ID} INTEGER PRIMARY KEY," +
                "${AccountsContract.COLUMN_UID} TEXT UNIQUE," +
                "${AccountsContract.COLUMN_USERNAME} TEXT," +
                "${AccountsContract.COLUMN_EMAIL} TEXT," +
                "${AccountsContract.COLUMN_PASSWORD} TEXT," +
                "${AccountsContract.COLUMN_CREATE_TIME} INTEGER," +
                "${AccountsContract.COLUMN_UPDATE_TIME} INTEGER" +
                ")"

        private const val CREATE_USER_TICKETS_SQL = "CREATE TABLE IF NOT EXISTS " +
                "user_tickets (" +
                "${BaseColumns._ID} INTEGER PRIMARY KEY," +
                "uid TEXT UNIQUE," +
                "token TEXT," +
                "username TEXT," +
                "create_time INTEGER," +
                "update_time INTEGER" +
                ")"
    }

    /**
     * SQLiteOpenHelper calls this only when the database is first created, and IF NOT EXISTS keeps
     * each statement harmless if its table already exists.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_ACCOUNTS_SQL)
        db.execSQL(CREATE_USER_TICKETS_SQL)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

}
