/*
 * Launcher screen: a vertical RecyclerView shows an AdapterDetail, which shares the MainViewModel
 * that fetches the latest items.
 */
package com.selnotec.btswallpaperlive.activity

import android.app.Activity
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnotec.btswallpaperlive.adapter.AdapterDetail
import com.selnotec.btswallpaperlive.network.MainViewModel

class ActivityMain : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = MainViewModel()
        val adapter = AdapterDetail(viewModel)
        setContentView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        })
        // Runs on the main thread once the request succeeds; if the request fails it never runs
        // and the list stays empty.
        viewModel.latest {
            adapter.data.addAll(it)
            adapter.notifyDataSetChanged()
        }
    }
}
