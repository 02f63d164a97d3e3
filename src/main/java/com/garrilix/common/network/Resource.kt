package com.garrilix.common.network

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilix.backend.Backend
import com.garrilix.common.helper.ToastHelper
import kotlinx.coroutines.launch

enum class Status { SUCCESS, ERROR, LOADING }

data class Resource<out T>(val status: Status, val data: T?, val message: String? = null)

interface RefreshListener {
    fun onRefreshData()
}

interface ReloadListener {
    fun onReload()
}

/** Runs a backend request in the view model's scope; a failure is toasted unless [fail] says otherwise. */
fun <T> ViewModel.request(block: Backend.() -> T, fail: (Throwable) -> Unit = { ToastHelper.showToast(it.message) }, done: (T) -> Unit) {
    viewModelScope.launch { runCatching { Backend.call(block) }.onSuccess(done).onFailure(fail) }
}

/** Posts loading, then the answer or the error, to [live]. */
fun <T> ViewModel.request(live: MutableLiveData<Resource<T>>, block: Backend.() -> T) {
    live.value = Resource(Status.LOADING, null)
    request(block, { live.value = Resource(Status.ERROR, null, it.message) }) { live.value = Resource(Status.SUCCESS, it) }
}
