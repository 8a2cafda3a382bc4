/*
 * The latitude and longitude pair the backend's location endpoint returns.
 */
package core.model.location

data class Location(val lat: Double, val lon: Double)
