// Stand-in for androidx.viewbinding, which no registry here serves: the one member the app calls.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}
