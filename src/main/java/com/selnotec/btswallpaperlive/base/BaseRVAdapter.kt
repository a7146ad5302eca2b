/*
 * Base for RecyclerView adapters over a ViewBinding: subclasses inflate a binding in viewHolder
 * and fill it in convert, while the base owns the item list, reports its size and passes the item
 * at each position. Two helpers also move work onto the main thread.
 */
package com.selnotec.btswallpaperlive.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseRVAdapter<T, VB : ViewBinding> : RecyclerView.Adapter<BaseViewHolder<VB>>() {

    /**
     * Callers change this list directly and must then notify the adapter themselves.
     */
    val data = ArrayList<T>()
    lateinit var context: Context

    abstract fun viewHolder(parent: ViewGroup): BaseViewHolder<VB>

    abstract fun convert(holder: VB, item: T, position: Int)

    /**
     * context is set only when the first holder is created, so reading it earlier throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = viewHolder(parent).also { context = parent.context }

    override fun onBindViewHolder(holder: BaseViewHolder<VB>, position: Int) = convert(holder.binding, data[position], position)

    override fun getItemCount() = data.size
}

class BaseViewHolder<VB : ViewBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root)

/** Runs [block] on the main coroutine dispatcher. */
fun corMain(block: suspend CoroutineScope.() -> Unit) = CoroutineScope(Dispatchers.Main).launch(block = block)

/** Posts [block] to the main looper. */
fun handler(block: () -> Unit) = Handler(Looper.getMainLooper()).post(block)
