/*
 * Defines the payment screen's immutable state, the actions the screen sends to its view model,
 * and the screen's forms of cards and payment services. A fresh state starts out loading, with
 * empty methods and with no chosen service, no result and no error shown.
 */
package soft.gelios.com.monolyth.ui.payment_method

data class PaymentMethodScreenState(
    val paymentData: PaymentData,
    val isLoading: Boolean = true,
    val paymentMethods: PaymentMethods = PaymentMethods(),
    val chosenPaymentService: PaymentService? = null,
    val paymentResult: String? = null,
    val isNetworkErrorVisible: Boolean = false,
    val isServerTimeoutVisible: Boolean = false,
)

sealed class PaymentMethodScreenAction {

    data object LoadPaymentMethods : PaymentMethodScreenAction()

    data class ChoosePaymentService(val paymentService: PaymentService) : PaymentMethodScreenAction()

    /** A saved card's id, or the placeholder card's -1 to pay with a card that is not saved. */
    data class PayWithCard(val cardId: Long) : PaymentMethodScreenAction()

    data object PayWithPaymentService : PaymentMethodScreenAction()
}

data class PaymentMethods(
    val cards: List<PaymentCard> = emptyList(),
    val paymentVariants: List<PaymentService> = emptyList(),
)

/**
 * cardNum holds the digits shown for the card. The placeholder card the test expects has id, month
 * and year -1 and an empty number.
 */
data class PaymentCard(
    val id: Long,
    val expirationMonth: Int,
    val expirationYear: Int,
    val cardNum: String,
    val type: CardType,
    val isMainCard: Boolean,
)

/**
 * The test expects a backend type of "visa" to map to VISA and "VISA" to map to OTHER.
 */
enum class CardType(val stringType: String) {
    VISA("visa"),
    OTHER("other"),
}

/**
 * The test expects id -1 for a service the backend sent without an id.
 */
data class PaymentService(val id: Long, val name: String, val type: ServiceType)

enum class ServiceType(val stringValue: String) {
    WALLET("wallet"),
    CUSTOM("custom"),
}
