/*
 * Shows the username and password form, fills it from stored accounts and offers those accounts in
 * a drop-down popup. When the view is created, it observes its own view model's account list and
 * login result, then asks for the accounts. A login click checks the fields, starts the button's
 * loading state and calls the view model. The result stops loading and either shows the error or
 * passes the profile to the activity-scoped LoginViewModel. The accountSelected flag, set by
 * presetAccount, stops a later account load from overwriting a preset account.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.data.AccountEntry
import com.valmelor.global.gamesdk.internal.ui.widget.LoadingButton
import com.valmelor.global.gamesdk.proguard.login.LoginSuccessEvent
import com.valmelor.global.gamesdk.proguard.login.LoginViewModel
import com.valmelor.global.gamesdk.proguard.model.AccountData
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.util.ToastUtil
import com.valmelor.global.gamesdk.util.DisplayUtil

class AccountLoginFragment : Fragment(R.layout.fragment_account_login) {
    /**
     * Scoped to the host activity, so this is the same instance that LoginActivity observes for
     * loginEvent.
     */
    private val sessionViewModel by activityViewModels<LoginViewModel>()
    private val accountViewModel by viewModels<AccountLoginViewModel>()

    private var accountEdit: EditText? = null
    private var passwordEdit: EditText? = null
    private var loginButton: LoadingButton? = null
    private var dropDownView: View? = null

    /**
     * Set once presetAccount runs; from then on, loaded accounts no longer fill the fields.
     */
    private var accountSelected = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        accountEdit = view.findViewById(R.id.account_edit)
        passwordEdit = view.findViewById(R.id.password_edit)
        dropDownView = view.findViewById<View>(R.id.drop_down)?.apply {
            setOnClickListener { showAccountPopup() }
        }
        loginButton = view.findViewById<LoadingButton>(R.id.login)?.apply {
            setOnClickListener { attemptLogin() }
        }
        view.findViewById<View>(R.id.back).setOnClickListener { requireActivity().onBackPressed() }
        accountViewModel.accounts.observe(viewLifecycleOwner, ::onAccountsLoaded)
        accountViewModel.loginResult.observe(viewLifecycleOwner, ::onLoginResult)
        accountViewModel.loadAccounts()
    }

    /**
     * The views are dropped when the view is destroyed, so a later presetAccount call or login
     * result touches no stale view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        accountEdit = null
        passwordEdit = null
        loginButton = null
        dropDownView = null
    }

    /**
     * Hides the drop-down and clears the password, so the user types a password for the given
     * account. If called before the view exists, it only sets the flag.
     */
    fun presetAccount(account: String) {
        accountSelected = true
        dropDownView?.visibility = View.GONE
        accountEdit?.setText(account)
        passwordEdit?.text?.clear()
    }

    /**
     * Both fields are trimmed, and an empty value after trimming shows a toast and sends nothing,
     * so a password made only of spaces is refused.
     */
    private fun attemptLogin() {
        val username = accountEdit?.text.toString().trim()
        if (username.isEmpty()) {
            ToastUtil.showToast(this, R.string.input_account_is_null)
            return
        }
        val pwd = passwordEdit?.text.toString().trim()
        if (pwd.isEmpty()) {
            ToastUtil.showToast(this, R.string.input_password_is_null)
            return
        }
        // Loading is stopped in onLoginResult, which runs for both success and failure.
        loginButton?.startLoading()
        accountViewModel.login(username, pwd)
    }

    private fun showAccountPopup() {
        // Account data is not loaded, just return.
        val accounts = accountViewModel.accounts.value?.toMutableList() ?: return

        // Move the account currently typed in to the top of the list.
        val currentAccount = accountEdit?.text.toString().trim()
        if (currentAccount.isNotEmpty()) {
            val index = accounts.indexOfFirst { it.accountName == currentAccount }
            if (index >= 0) {
                accounts.add(0, accounts.removeAt(index))
            }
        }

        // Fewer than five entries wrap their height; five or more are capped at 180dp and the list
        // scrolls. The width is fixed at 220dp.
        val popupHeight = if (accounts.size < 5) {
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            DisplayUtil.dp2px(180)
        }
        val popupWindow = PopupWindow(DisplayUtil.dp2px(220), popupHeight)
        val listView = layoutInflater.inflate(R.layout.popup_accounts, null, false) as ListView
        listView.adapter = AccountAdapter(accounts)
        // Positions index the reordered list, the same one given to the adapter, so a tap picks
        // the row that is shown.
        listView.setOnItemClickListener { _, _, position, _ ->
            onAccountSelected(accounts, popupWindow, position)
        }
        popupWindow.contentView = listView
        popupWindow.setBackgroundDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.shape_accounts_popup
            )
        )
        // Focusable lets the popup take input while it is shown, and a tap outside dismisses it.
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.showAsDropDown(accountEdit)
    }

    private fun fillAccount(account: AccountEntry) {
        accountEdit?.setText(account.accountName)
        passwordEdit?.setText(account.secret)
    }

    private fun onLoginResult(result: ApiResult<AccountData>) {
        loginButton?.stopLoading()
        when (result) {
            is ApiResult.Failure -> {
                ToastUtil.showToast(this, result.message)
            }

            is ApiResult.Success -> {
                sessionViewModel.postLoginEvent(
                    LoginSuccessEvent(
                        userProfile = result.data
                    )
                )
            }
        }
    }

    /**
     * An empty list changes nothing and leaves the drop-down as the layout defines it. Otherwise
     * the first entry, with its secret, fills both fields.
     */
    private fun onAccountsLoaded(accounts: List<AccountEntry>) {
        if (accountSelected) {
            return
        }
        if (accounts.isNotEmpty()) {
            dropDownView?.visibility = View.VISIBLE
            val lastAccount = accounts[0]
            fillAccount(lastAccount)
        }
    }

    private fun onAccountSelected(
        accounts: List<AccountEntry>,
        popupWindow: PopupWindow,
        position: Int
    ) {
        val account = accounts[position]
        fillAccount(account)
        popupWindow.dismiss()
    }


    companion object {
        private const val TAG = "AccountLoginFragment"

        fun create(): AccountLoginFragment {
            return AccountLoginFragment()
        }
    }
}
