/*
 * A payment service as the backend lists it; both id and type may be null.
 */
package core.model.payment

data class PaymentServiceModel(val paymentServiceId: Int?, val type: String?)
