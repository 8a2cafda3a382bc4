/*
 * Declares the fleet backend's HTTP endpoints for Retrofit, which AppModule turns into an
 * implementation with a Gson converter. The reads return parsed models. The three payment posts
 * send no body, only the amount and a card or service id as query parameters, and they hand back
 * the backend's answer as a plain string.
 */
package core.network

import core.model.card.Card
import core.model.location.Location
import core.model.payment.PaymentServiceModel
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FleetApi {

    @GET("location")
    suspend fun getLocation(): Location

    @GET("cards")
    suspend fun getUserCards(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("forRegistrationOnly") forRegistrationOnly: Boolean,
    ): List<Card>

    @GET("payment-services")
    suspend fun getPaymentServices(): List<PaymentServiceModel>

    @POST("payments/card")
    suspend fun payWithCard(@Query("amount") amount: Int, @Query("cardId") cardId: Long): String

    /**
     * Takes no card id; it asks the backend how to pay with a card that is not saved.
     */
    @POST("payments/new-card")
    suspend fun getNewCardPayment(@Query("amount") amount: Int): String

    @POST("payments/service")
    suspend fun getServicePayment(@Query("amount") amount: Int, @Query("serviceId") serviceId: Long): String
}
