/*
 * Shows a search dialog that collects a candidate's examination number and passes it to the host
 * activity. onAttach stores the activity as the listener, and onCreateView binds the layout's
 * views and wires both buttons, so the listener is set before any click can use it.
 */
package com.dalsato.vericheck.util

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.dalsato.vericheck.R

class SearchDialog : DialogFragment() {

    private var searchTextListener: SearchTextListener? = null

    interface SearchTextListener {
        fun onMessage(examNumber: String)
    }

    @Deprecated("Deprecated in Java")
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host activity must implement SearchTextListener; otherwise this cast throws
        // ClassCastException when the dialog attaches.
        searchTextListener = activity as SearchTextListener?
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.setTitle("Search")
        val view = inflater.inflate(R.layout.search_dialog, null)
        btnSearch = view.findViewById(R.id.btnSearch)
        btnCancel = view.findViewById(R.id.btnCancel)
        txtSearch = view.findViewById(R.id.txtSearch)
        btnSearch.setOnClickListener { v ->
            val examNum = txtSearch.text.toString()
            // Whitespace-only input such as " " passes this check; only a completely empty field
            // shows the toast.
            if (examNum.length > 0) {
                hideKeyboard(v)
                dismiss()
                searchTextListener!!.onMessage(examNum)
            } else {
                Toast.makeText(activity,
                        "Enter Candidate's examination number", Toast.LENGTH_LONG).show()
            }
        }
        btnCancel.setOnClickListener { dismiss() }
        // Back presses and outside touches cannot close the dialog, leaving Search and Cancel as
        // the only ways out.
        isCancelable = false
        return view
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Assigned in onCreateView; reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var btnSearch: Button
    private lateinit var btnCancel: Button
    private lateinit var txtSearch: EditText
}
