/*
 * Fetches the current position from the fleet backend, returning any thrown exception as a failed
 * Result.
 */
package core.domain.usecase.location

import core.model.location.Location
import core.network.FleetApi
import javax.inject.Inject

class GetLocationFromNetworkUseCase @Inject constructor(private val fleetApi: FleetApi) {

    suspend operator fun invoke(): Result<Location> = runCatching { fleetApi.getLocation() }
}
