/*
 * Holds the account login screen's state: the list of stored accounts and the last login result,
 * both exposed read-only as LiveData. login calls the API on viewModelScope and maps any thrown
 * exception into an ApiResult, so observers always get a result; on success it stores the account.
 * loadAccounts reads the repository after a short delay.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.valmelor.global.gamesdk.internal.api.ApiClient
import com.valmelor.global.gamesdk.internal.data.AccountEntry
import com.valmelor.global.gamesdk.internal.data.AccountRepository
import com.valmelor.global.gamesdk.proguard.model.AccountData
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.ApiResultMapper
import com.valmelor.global.gamesdk.proguard.network.ResponseParser
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class AccountLoginViewModel(application: Application) :
    AndroidViewModel(application) {
    private val _accounts = MutableLiveData<List<AccountEntry>>()
    private val _loginResult = MutableLiveData<ApiResult<AccountData>>()

    val accounts: LiveData<List<AccountEntry>>
        get() = _accounts

    val loginResult: LiveData<ApiResult<AccountData>>
        get() = _loginResult

    fun login(account: String, password: String) = viewModelScope.launch {
        val result = try {
            val response = ApiClient.getApiService().login(account, password)
            ResponseParser.parse(response)
        } catch (e: Exception) {
            e.printStackTrace()
            ApiResultMapper.fromException(e)
        }
        // A good pair is kept, so the next login screen offers it.
        if (result is ApiResult.Success) {
            // The stored entry pairs the server's userId with the account and password as typed,
            // after the fragment's trimming.
            AccountRepository[getApplication()].saveAccount(AccountEntry(result.data.userId, account, password, null))
        }
        _loginResult.value = result
    }

    fun loadAccounts() = viewModelScope.launch {
        // Waits 200 ms before reading; the read and the LiveData update run on viewModelScope's
        // main dispatcher.
        delay(200L)
        val repo = AccountRepository[getApplication()]
        _accounts.value = repo.getAllAccounts()
    }

}
