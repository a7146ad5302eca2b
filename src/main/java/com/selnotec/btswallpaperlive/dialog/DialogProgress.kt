/*
 * Spinner-only dialog that neither back nor an outside tap cancels, so whoever shows it must
 * dismiss it.
 */
package com.selnotec.btswallpaperlive.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class DialogProgress(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        setCancelable(false)
    }
}
