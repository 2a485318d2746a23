/*
 * Restores a login from the saved session and stores new sessions. authenticate reads the newest
 * ticket, sends its uid and token to the server and reports the result on the main thread.
 * saveProfile writes what a successful login returned, so a later authenticate can reuse it.
 */
package com.valmelor.global.gamesdk.internal.service

import android.content.Context
import com.valmelor.global.gamesdk.internal.api.ApiClient
import com.valmelor.global.gamesdk.internal.data.AccountRepository
import com.valmelor.global.gamesdk.internal.ui.login.LoginActivity
import com.valmelor.global.gamesdk.proguard.model.AccountData
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.map
import com.valmelor.global.gamesdk.proguard.network.parse
import com.valmelor.global.gamesdk.proguard.service.AccountService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AccountServiceImpl(private val context: Context) : AccountService {

    private val repository = AccountRepository[context]

    override fun authenticate(onFailure: () -> Unit, onSuccess: (AccountData) -> Unit) {
        // No saved session: the login screen takes over.
        val ticket = repository.getLastTicket() ?: run {
            // Neither callback runs on this path; the login screen is started with the service's
            // context.
            LoginActivity.start(context)
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            val result = try {
                ApiClient.getApiService().tokenLogin(ticket.uid, ticket.token).parse()
            } catch (e: Exception) {
                // map turns a thrown exception into an ApiResult, so the when below handles a
                // result on both paths.
                e.map()
            }
            when (result) {
                is ApiResult.Success -> onSuccess(result.data)
                is ApiResult.Failure -> {
                    // A session the server refused is dropped, so the next attempt shows the
                    // login screen; a network failure keeps it.
                    if (result.code != -1) {
                        repository.removeTicket(ticket.uid)
                    }
                    onFailure()
                }
            }
        }
    }

    override fun saveProfile(accountData: AccountData) {
        // userId and sessionId become the uid and token that authenticate later sends to
        // tokenLogin; nickname is kept as the username.
        repository.saveTicket(accountData.userId, accountData.sessionId, accountData.nickname)
    }
}
