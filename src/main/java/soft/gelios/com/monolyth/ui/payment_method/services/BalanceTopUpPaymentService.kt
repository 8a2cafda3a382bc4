/*
 * Pays for a balance top-up by sending its amount to the matching fleet payment endpoint. Each
 * method wraps the call in runCatching, so a network failure, an HTTP error or a wrong PaymentData
 * kind comes back as a failed Result.
 */
package soft.gelios.com.monolyth.ui.payment_method.services

import core.network.FleetApi
import javax.inject.Inject
import soft.gelios.com.monolyth.ui.payment_method.PaymentData
import soft.gelios.com.monolyth.ui.payment_method.PaymentService

class BalanceTopUpPaymentService @Inject constructor(private val fleetApi: FleetApi) : PaymentTypeService {

    /**
     * Casts, so any other PaymentData subtype throws a ClassCastException, which runCatching in
     * the methods below turns into a failure.
     */
    private val PaymentData.amount
        get() = (this as PaymentData.BalanceTopUp).amount

    override suspend fun payWithBondedCard(paymentData: PaymentData, cardId: Long) =
        runCatching { fleetApi.payWithCard(paymentData.amount, cardId) }

    override suspend fun getDataForAnotherCardPayment(paymentData: PaymentData) =
        runCatching { fleetApi.getNewCardPayment(paymentData.amount) }

    override suspend fun getDataForPaymentWithService(paymentData: PaymentData, paymentService: PaymentService) =
        runCatching { fleetApi.getServicePayment(paymentData.amount, paymentService.id) }
}
