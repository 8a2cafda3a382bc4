/*
 * Requests the user's saved cards for a position and a registration-only flag; any exception from
 * the call becomes a failed Result.
 */
package core.domain.usecase.payment

import core.model.card.Card
import core.network.FleetApi
import javax.inject.Inject

class GetUserCardsUseCase @Inject constructor(private val fleetApi: FleetApi) {

    suspend operator fun invoke(lat: Double, lon: Double, forRegistrationOnly: Boolean): Result<List<Card>> =
        runCatching { fleetApi.getUserCards(lat, lon, forRegistrationOnly) }
}
