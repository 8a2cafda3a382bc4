/*
 * What the user is paying for; it is Serializable so it can travel as an Intent extra.
 */
package soft.gelios.com.monolyth.ui.payment_method

import java.io.Serializable

sealed class PaymentData : Serializable {

    data class BalanceTopUp(val amount: Int) : PaymentData()
}
