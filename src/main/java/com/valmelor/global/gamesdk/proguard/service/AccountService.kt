package com.valmelor.global.gamesdk.proguard.service

import com.valmelor.global.gamesdk.proguard.model.AccountData

interface AccountService {

    /**
     * Logs in without a screen when a session is saved, otherwise shows the login screen (whose
     * own result reaches SdkCore). Exactly one callback runs for a silent attempt.
     */
    fun authenticate(onFailure: () -> Unit, onSuccess: (AccountData) -> Unit)

    /**
     * Keeps the session so that the next start can log in silently.
     */
    fun saveProfile(accountData: AccountData)
}
