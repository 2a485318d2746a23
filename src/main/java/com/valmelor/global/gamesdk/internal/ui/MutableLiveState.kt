package com.valmelor.global.gamesdk.internal.ui

import androidx.lifecycle.MutableLiveData

/**
 * A screen state that view models set and fragments observe.
 */
class MutableLiveState<T> : MutableLiveData<T>()
