/*
 * Loads the backend's list of other payment services; any network or parsing exception comes back
 * as a failed Result instead of being thrown.
 */
package core.domain.usecase.payment

import core.model.payment.PaymentServiceModel
import core.network.FleetApi
import javax.inject.Inject

class GetAnotherPaymentVariantsUseCase @Inject constructor(private val fleetApi: FleetApi) {

    suspend operator fun invoke(): Result<List<PaymentServiceModel>> = runCatching { fleetApi.getPaymentServices() }
}
