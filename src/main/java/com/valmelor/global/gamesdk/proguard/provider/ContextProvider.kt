/*
 * Stores a context value with setContext for getContext to return.
 */
package com.valmelor.global.gamesdk.proguard.provider

interface ContextProvider<T> {
    fun setContext(context: T)

    fun getContext(): T
}
