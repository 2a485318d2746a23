/*
 * Shows the root account center menu with three actions. Bind account asks the host activity to
 * push the bind screen, but only when the host is AccountCenterActivity. Switch account and open
 * messenger hand off to the SdkCore singleton and then close the whole host activity. The title is
 * set every time the view is created, so it comes back when the bind screen is popped.
 */
package com.valmelor.global.gamesdk.internal.ui.account

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.SdkCore

class AccountCenterFragment : Fragment(R.layout.fragment_account_center) {
    private fun onBindAccountClick(view: View) {
        val activity = requireActivity()
        if (activity is AccountCenterActivity) {
            activity.showAccountFragment()
        }
    }

    private fun onSwitchAccountClick(view: View) {
        SdkCore.getInstance().switchAccount()
        // Finishing here closes the account center as soon as the switch has been requested.
        requireActivity().finish()
    }

    private fun onOpenMessengerClick(view: View) {
        SdkCore.getInstance().openMessenger()
        requireActivity().finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on every view creation, including a return from the back stack, so the title
        // is always correct for this screen.
        requireActivity().setTitle(R.string.account_center)
        view.findViewById<View>(R.id.bind_account).setOnClickListener { onBindAccountClick(it) }
        view.findViewById<View>(R.id.switch_account).setOnClickListener { onSwitchAccountClick(it) }
        view.findViewById<View>(R.id.open_messenger).setOnClickListener { onOpenMessengerClick(it) }
    }

    companion object {
        fun create(): AccountCenterFragment {
            return AccountCenterFragment()
        }
    }
}
