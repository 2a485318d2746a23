package com.valmelor.global.gamesdk.internal.ui.purchase.log

/**
 * The steps of one purchase (keyed by the game's order id), as PaymentViewModel reports them.
 */
class ActionLogs(val orderId: String) {

    var tradeSn: String? = null
    var payType: Int = 0
    val started = ArrayList<ActionLogEntry>()
    val ended = ArrayList<ActionLogEntry>()

    data class ActionLogEntry(val actionId: Int, val detail: ActionLogDetail) {

        data class ActionLogDetail(val callbackCode: Int, val callbackMessage: String) {

            object ActionLogDetailFactory {
                fun create() = ActionLogDetail(callbackCode = 0, callbackMessage = "success")
            }
        }
    }
}
