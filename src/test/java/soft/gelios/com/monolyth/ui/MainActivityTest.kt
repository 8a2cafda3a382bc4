/*
 * Drives MainActivity under Robolectric against a local HTTP stub of the fleet backend and checks
 * the screen state its view model publishes. start points Retrofit at a chosen server through a
 * system property, launches the activity with a top-up of 150 and waits for loading to end. send
 * dispatches an action and waits for a different state. Network calls finish off the main thread,
 * so both helpers keep idling the main looper and sleeping until the state settles or 20 s pass.
 */
package soft.gelios.com.monolyth.ui

import android.content.Intent
import android.os.Looper
import core.model.card.Card
import core.model.location.Location
import core.model.payment.PaymentServiceModel
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import soft.gelios.com.monolyth.ui.payment_method.*
import soft.gelios.com.monolyth.ui.payment_method.PaymentMethodScreenAction.*
import stubs.FleetBackendStub

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val payment = PaymentData.BalanceTopUp(150)
    /**
     * The data includes a lower-case and an upper-case card type and a service with a null id, to
     * exercise type mapping and the missing-id case.
     */
    private val backend = FleetBackendStub(
        Location(55.75, 37.62),
        listOf(Card(7, 12, 2030, "1234", "visa", true), Card(8, 1, 2031, "5678", "VISA", false)),
        listOf(PaymentServiceModel(3, "WALLET"), PaymentServiceModel(null, "QR")),
    )
    private lateinit var viewModel: PaymentMethodViewModel
    /**
     * Reads the current value each time, so it always reflects the view model from the latest
     * start.
     */
    private val state get() = viewModel.payMethodScreenStateFlow.value

    @After
    fun tearDown() = backend.close()

    private fun start(baseUrl: String = backend.baseUrl): PaymentMethodScreenState {
        // Must be set before the activity starts, because the new component builds FleetApi from
        // this property in onCreate.
        System.setProperty("fleet.base_url", baseUrl)
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_PAYMENT_DATA, payment)
        viewModel = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().paymentMethodViewModel
        return await()
    }

    /**
     * Compares with the state from before the action, so it returns only once a different state is
     * published. An action that leaves the state equal waits the full 20 s.
     */
    private fun send(action: PaymentMethodScreenAction) = state.let { before ->
        viewModel.sendAction(action)
        await { state != before }
    }

    /** Runs the main looper until loading is off and [changed], for 20 s at most. */
    private fun await(changed: () -> Boolean = { true }): PaymentMethodScreenState {
        val deadline = System.currentTimeMillis() + 20_000
        // After the deadline it returns whatever state is current and lets the caller's assertion
        // report the failure.
        while ((state.isLoading || !changed()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return state
    }

    @Test
    fun startCreatesViewModelForItsPaymentDataAndSendsLoad() {
        assertEquals(payment, start().paymentData)
        // The load asks for the location before making any other request.
        assertEquals("/location", backend.requests[0])
    }

    @Test
    fun loadShowsCardsWithPlaceholderThenServicesAtNetworkOrSavedPosition() {
        val cards = listOf(
            PaymentCard(7, 12, 2030, "1234", CardType.VISA, true),
            PaymentCard(8, 1, 2031, "5678", CardType.OTHER, false), // the type is matched case-sensitively
            PaymentCard(-1, -1, -1, "", CardType.OTHER, false),
        )
        val services = listOf(PaymentService(3, "Wallet", ServiceType.WALLET), PaymentService(-1, "Qr", ServiceType.CUSTOM))
        assertEquals(PaymentMethodScreenState(payment, false, PaymentMethods(cards, services)), start())
        // The cards query carries the position the stub returned.
        assertTrue("/cards?lat=55.75&lon=37.62&forRegistrationOnly=true" in backend.requests)
        // With a saved position, the second start asks for cards at it and makes no location
        // request at all.
        MainPrefs.lat = 59.93
        MainPrefs.lon = 30.31
        // Leaves only the second start's requests for the exact comparison below.
        backend.requests.clear()
        start()
        assertEquals(listOf("/cards?lat=59.93&lon=30.31&forRegistrationOnly=true", "/payment-services"), backend.requests)
    }

    @Test
    fun loadFailureShowsNetworkErrorAndTimeoutServerTimeout() {
        // Binds a free port and closes it at once, so the connection is refused and a network
        // error is expected.
        assertTrue(start("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/").isNetworkErrorVisible)
        // The socket stays open through the start, so the request waits until the client's
        // timeout. This relies on that timeout ending within the 20 s await.
        ServerSocket(0).use { silent -> // accepted by the system, never answered
            assertTrue(start("http://127.0.0.1:${silent.localPort}/").isServerTimeoutVisible)
        }
    }

    @Test
    fun payWithSavedCardPaysAmountWithThatCardAndRefusedCardShowsNetworkError() {
        start()
        assertEquals("paid 150 by card 5678", send(PayWithCard(8)).paymentResult)
        // The stub finds no card 99 and answers 404, which the screen shows as a network error.
        assertTrue(send(PayWithCard(99)).isNetworkErrorVisible)
    }

    @Test
    fun payWithPlaceholderCardGetsPaymentPage() {
        // The placeholder is the last card, and paying with its id asks for a new-card payment
        // page for 150.
        val result = send(PayWithCard(start().paymentMethods.cards.last().id)).paymentResult
        assertEquals("${backend.baseUrl}pay/card?amount=150", result)
    }

    @Test
    fun chooseServiceThenPayThroughItGetsItsPaymentData() {
        val wallet = start().paymentMethods.paymentVariants[0]
        assertEquals(wallet, send(ChoosePaymentService(wallet)).chosenPaymentService)
        // Pays through the service chosen just before, wallet id 3.
        assertEquals("${backend.baseUrl}pay/service/3?amount=150", send(PayWithPaymentService).paymentResult)
    }
}
