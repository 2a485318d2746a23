/*
 * Hosts the account center screens in one fragment container and manages the shared up button and
 * title bar. On first creation it shows AccountCenterFragment as the root screen;
 * showAccountFragment then pushes BindAccountFragment onto the back stack. The up button icon
 * tracks the back stack depth: a back arrow while a pushed screen is showing, a close icon at the
 * root. Fragments put their titles in the custom title view through the overridden setTitle, which
 * works only after onCreate has set the layout.
 */
package com.valmelor.global.gamesdk.internal.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.proguard.util.FragmentNavigator

class AccountCenterActivity : FragmentActivity() {
    private lateinit var upButton: ImageButton
    private lateinit var titleView: TextView

    /**
     * Routes the up button through normal back handling. With a pushed screen this pops it; at the
     * root the default back behaviour finishes the activity.
     */
    private fun onUpButtonClick(view: View) {
        onBackPressed()
    }

    // Pushes the bind screen onto the back stack, so the up button turns into a back arrow.
    fun showAccountFragment() {
        FragmentNavigator.replaceFragment(this, R.id.container, BindAccountFragment.create(), true)
        upButton.setImageResource(R.drawable.ic_back)
    }

    override fun onBackPressed() {
        // The pop must happen before the count is read. With one bind entry the count drops from 1
        // to 0, which restores the close icon.
        super.onBackPressed()
        // Back on the root screen: the up button closes the activity again.
        if (supportFragmentManager.backStackEntryCount == 0) {
            upButton.setImageResource(R.drawable.ic_close)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_center)
        upButton = findViewById(R.id.up)
        upButton.setOnClickListener { onUpButtonClick(it) }
        titleView = findViewById(R.id.title)
        // After recreation the fragment manager restores the existing fragments itself, so adding
        // the root screen again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentNavigator.replaceFragment(this, R.id.container, AccountCenterFragment.create())
        }
    }

    /**
     * Fragments call this from onViewCreated, which runs after onCreate has assigned titleView.
     */
    override fun setTitle(titleId: Int) {
        titleView.setText(titleId)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AccountCenterActivity::class.java)
            // Needed when the caller's context is not an Activity, because starting an activity
            // from such a context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
