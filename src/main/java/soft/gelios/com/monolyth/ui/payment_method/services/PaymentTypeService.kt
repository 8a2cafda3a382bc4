/*
 * Pays for some PaymentData in one of three ways: with a saved card by id, with a card not yet
 * saved, or through a chosen payment service. Each way yields a Result.
 */
package soft.gelios.com.monolyth.ui.payment_method.services

import soft.gelios.com.monolyth.ui.payment_method.PaymentData
import soft.gelios.com.monolyth.ui.payment_method.PaymentService

/** Pays for one kind of [PaymentData]; the backend answers the outcome or the page to pay on. */
interface PaymentTypeService {

    suspend fun payWithBondedCard(paymentData: PaymentData, cardId: Long): Result<String>

    suspend fun getDataForAnotherCardPayment(paymentData: PaymentData): Result<String>

    suspend fun getDataForPaymentWithService(paymentData: PaymentData, paymentService: PaymentService): Result<String>
}
