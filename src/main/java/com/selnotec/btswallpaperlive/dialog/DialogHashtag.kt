/*
 * Dialog that lists each given tag as one plain text row, in the order and spelling given.
 */
package com.selnotec.btswallpaperlive.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ArrayAdapter
import android.widget.ListView

class DialogHashtag(context: Context, tags: ArrayList<String>) : Dialog(context) {
    init {
        setContentView(ListView(context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, tags)
        })
    }
}
