package com.valmelor.global.gamesdk.proguard.provider

interface ContextProvider<T> {
    fun setContext(provide: T)

    fun getContext(): T
}
