/*
 * Feeds saved account entries to a ListView and shows each entry's account name in one row view.
 * Each row is reused through a holder kept in the view's tag. AccountLoginFragment builds one
 * adapter per popup from a list it has already ordered.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.data.AccountEntry

internal class AccountAdapter(
    private val accounts: List<AccountEntry>
) : BaseAdapter() {

    override fun getCount(): Int {
        return accounts.size
    }

    override fun getItem(position: Int): AccountEntry {
        return accounts[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A row is inflated only when no recycled view is passed in. A recycled view already carries
     * its holder in its tag, so the lookup is skipped.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_account, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val item = getItem(position)
        holder.label.text = item.accountName
        return view
    }

    private class ViewHolder(view: View) {
        /**
         * The row layout's root must itself be a TextView, or this cast throws.
         */
        val label: TextView = view as TextView
    }

}
