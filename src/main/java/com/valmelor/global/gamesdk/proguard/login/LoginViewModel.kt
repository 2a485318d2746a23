/*
 * Holds two channels for the login screen, a login-success event and a dismiss signal, each
 * written through a method and read through a read-only LiveData view.
 */
package com.valmelor.global.gamesdk.proguard.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.valmelor.global.gamesdk.internal.ui.MutableLiveState

// 登录视图模型类，继承自AndroidViewModel，用于处理登录相关的逻辑
internal class LoginViewModel(application: Application) : AndroidViewModel(application) {

    // 用于存储登录成功事件的可变LiveData
    private val _loginEvent = MutableLiveState<LoginSuccessEvent>()
    // 表示登录成功事件的LiveData，只对外暴露可观察的不可变版本
    val loginEvent: LiveData<LoginSuccessEvent>
        get() = _loginEvent

    // 发布登录成功事件的方法
    fun postLoginEvent(event: LoginSuccessEvent) {
        // Writes go through the private field, since the public property is typed LiveData and
        // exposes no public setter to observers.
        _loginEvent.setValue(event)
    }

    // 用于存储关闭信号的可变LiveData
    private val _dismissSignal = MutableLiveState<Boolean>()
    // 表示关闭信号的LiveData，只对外暴露可观察的不可变版本
    val dismissSignal: LiveData<Boolean>
        get() = _dismissSignal

    // 通知调用者关闭的方法
    fun dismiss() {
        // Only true is ever written here, so observers should treat any emitted value as a request
        // to close.
        _dismissSignal.setValue(true)
    }
}
