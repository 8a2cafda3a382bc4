// Stand-in for the fleet backend, which can't be had here: an HTTP server on 127.0.0.1 that answers
// core.network.FleetApi from each request and the position, cards and services its caller gives it.
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import core.model.card.Card
import core.model.location.Location
import core.model.payment.PaymentServiceModel
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class FleetBackendStub(location: Location, cards: List<Card>, services: List<PaymentServiceModel>) : AutoCloseable {

    val requests = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val uri = exchange.requestURI
            requests += uri.toString()
            val query = uri.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
            val amount = query["amount"]
            val answer: Any? = when (uri.path) {
                "/location" -> location
                "/cards" -> cards
                "/payment-services" -> services
                "/payments/card" -> cards.find { "${it.id}" == query["cardId"] }?.let { "paid $amount by card ${it.lastFourDigits}" }
                "/payments/new-card" -> "${baseUrl}pay/card?amount=$amount"
                "/payments/service" -> services.find { "${it.paymentServiceId}" == query["serviceId"] }
                    ?.let { "${baseUrl}pay/service/${it.paymentServiceId}?amount=$amount" }
                else -> null
            }
            val body = Gson().toJson(answer).toByteArray()
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
