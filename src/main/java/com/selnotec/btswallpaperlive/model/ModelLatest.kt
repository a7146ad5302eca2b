/*
 * Gson shape of the "latest" reply; each item can also be stored in the favourites table, keyed by
 * its id.
 */
package com.selnotec.btswallpaperlive.model

import com.ali77gh.easydata.sqlite.Model

class ModelLatest(val data: List<Data>) {
    data class Data(
        override val id: String,
        val image: String,
        val type: String,
        val premium: Int,
        val tags: String,
    ) : Model
}
