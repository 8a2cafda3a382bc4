/*
 * Loads the user's saved cards and other payment variants, then runs payments through a
 * PaymentTypeService chosen by the runtime class of the PaymentData. All results are kept in a
 * single PaymentMethodScreenState flow. UI actions enter through sendAction, which starts a
 * Default-dispatcher coroutine. Network and payment work then moves to IO coroutines, and their
 * results or errors are folded back into the state with atomic updates. The nested factory uses
 * assisted injection to take the PaymentData at runtime and build the ViewModel with injected use
 * cases.
 */
package soft.gelios.com.monolyth.ui.payment_method

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider

import core.domain.usecase.location.GetLocationFromNetworkUseCase
import core.domain.usecase.payment.GetAnotherPaymentVariantsUseCase
import core.domain.usecase.payment.GetUserCardsUseCase
import core.model.card.Card
import core.model.location.Location
import core.model.payment.PaymentServiceModel

import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

import java.net.SocketTimeoutException
import java.util.Locale
import java.util.NoSuchElementException

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import soft.gelios.com.monolyth.ui.MainPrefs
import soft.gelios.com.monolyth.ui.payment_method.services.PaymentTypeService

import timber.log.Timber

/**
 * paymentData is only used to seed the initial state. The service map is keyed by its exact
 * runtime class, so each concrete PaymentData class needs its own entry; a superclass key does not
 * match.
 */
class PaymentMethodViewModel @Inject constructor(
    paymentData: PaymentData,
    private val paymentServicesMap: Map<Class<out PaymentData>, PaymentTypeService>,
    private val getLocationFromNetworkUseCase: GetLocationFromNetworkUseCase,
    private val getUserCardsUseCase: GetUserCardsUseCase,
    private val getAnotherPaymentVariantsUseCase: GetAnotherPaymentVariantsUseCase,
) : ViewModel() {

    /**
     * This flow is the only state holder. Every change goes through update, an atomic
     * compare-and-set, so coroutines on Default, IO and Main can change different fields without
     * losing each other's writes.
     */
    private val _payMethodScreenStateFlow = MutableStateFlow(
        value = PaymentMethodScreenState(
            paymentData = paymentData
        )
    )
    val payMethodScreenStateFlow: StateFlow<PaymentMethodScreenState>
        get() = _payMethodScreenStateFlow.asStateFlow()

    init {
        Timber.tag("PaymentMethodViewModel").d("New instance")
    }

    /**
     * Returns at once. Each action gets its own coroutine, so actions sent close together are not
     * guaranteed to finish in the order they were sent. All of them are cancelled with
     * viewModelScope.
     */
    fun sendAction(action: PaymentMethodScreenAction) {
        viewModelScope.launch(Dispatchers.Default) { performAction(action) }
    }

    private fun performAction(action: PaymentMethodScreenAction) {
        when (action) {
            // ChoosePaymentService only stores the choice; PayWithPaymentService later reads it
            // back from the state.
            PaymentMethodScreenAction.LoadPaymentMethods -> getPaymentMethods()
            is PaymentMethodScreenAction.ChoosePaymentService -> _payMethodScreenStateFlow.update { screenState ->
                screenState.copy(chosenPaymentService = action.paymentService)
            }
            is PaymentMethodScreenAction.PayWithCard -> if (action.cardId == -1L) {
                // The id -1 belongs to the placeholder card added by addCardWithoutBinding, so
                // picking it starts payment with a new card instead of a saved one.
                getDataForAnotherCardPayment()
            } else {
                payWithBondedCard(action.cardId)
            }
            PaymentMethodScreenAction.PayWithPaymentService -> getDataForPaymentWithService()
        }
    }

    private fun getPaymentMethods() {
        // The three requests run one after another. The first failed Result throws at its
        // getOrThrow and jumps to the catch, so the state never gets a partial set of cards and
        // variants.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A stored latitude of 0.0 means no saved position, so ask the network
                val location = if (MainPrefs.lat != 0.0) {
                    // The stored longitude is used only when the stored latitude is non-zero.
                    Location(MainPrefs.lat, MainPrefs.lon)
                } else {
                    getLocationFromNetworkUseCase().getOrThrow()
                }

                val cards = getUserCardsUseCase(
                    lat = location.lat,
                    lon = location.lon,
                    forRegistrationOnly = true
                ).getOrThrow()
                val paymentVariants = getAnotherPaymentVariantsUseCase().getOrThrow()

                val paymentMethods = PaymentMethods(
                    cards = cards.map { mapToPaymentCard(it) },
                    paymentVariants = paymentVariants.map { mapToPaymentService(it) }
                )
                // update is thread-safe on its own; the switch to Main only changes where the
                // state change is applied.
                withContext(Dispatchers.Main) { applyPaymentMethods(paymentMethods) }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { showPaymentMethodsError(e) }
            }
        }
    }

    private fun applyPaymentMethods(paymentMethods: PaymentMethods) {
        _payMethodScreenStateFlow.update { screenState ->
            screenState.copy(isLoading = false, paymentMethods = addCardWithoutBinding(paymentMethods))
        }
    }

    private fun showPaymentMethodsError(error: Throwable) = proceedNetworkError(error)

    /**
     * Adds one placeholder after the real cards. For example, two saved cards give three entries,
     * and the last has id -1, an empty number and type OTHER.
     */
    private fun addCardWithoutBinding(paymentMethods: PaymentMethods): PaymentMethods {
        val newList = mutableListOf<PaymentCard>()
        newList.addAll(paymentMethods.cards)
        newList.add(
            PaymentCard(
                id = -1L,
                expirationMonth = -1,
                expirationYear = -1,
                cardNum = "",
                type = CardType.OTHER,
                isMainCard = false
            )
        )
        return paymentMethods.copy(
            cards = newList
        )
    }

    private fun payWithBondedCard(cardId: Long) {
        val paymentData = _payMethodScreenStateFlow.value.paymentData
        // A missing map entry throws inside the Default coroutine started by sendAction, before
        // any IO work begins and before loading is shown.
        val paymentService = paymentServicesMap[paymentData::class.java] ?: throw NoSuchElementException(
            "Payment service not found for payment data ${paymentData::class.java}"
        )

        viewModelScope.launch(Dispatchers.IO) {
            doPayWithBondedCard(
                payService = paymentService,
                paymentData = paymentData,
                cardId = cardId
            )
        }
    }

    private fun getDataForAnotherCardPayment() {
        val paymentData = _payMethodScreenStateFlow.value.paymentData
        val paymentService = paymentServicesMap[paymentData::class.java] ?: throw NoSuchElementException(
            "Payment service not found for payment data ${paymentData::class.java}"
        )

        viewModelScope.launch(Dispatchers.IO) {
            doGetDataForAnotherCardPayment(
                payService = paymentService,
                paymentData = paymentData
            )
        }
    }

    private fun getDataForPaymentWithService() {
        val paymentData = _payMethodScreenStateFlow.value.paymentData
        val chosenPaymentService = _payMethodScreenStateFlow.value.chosenPaymentService
        val paymentService = paymentServicesMap[paymentData::class.java]

        // Both values are required. chosenPaymentService is null until a ChoosePaymentService
        // action has stored one.
        if (chosenPaymentService == null || paymentService == null) {
            throw NoSuchElementException(
                "Payment service not found for payment data: ${paymentData::class.java}," +
                        " or payment service not chosen by user"
            )
        }

        viewModelScope.launch(Dispatchers.IO) {
            doGetDataForPaymentWithService(
                payService = paymentService,
                chosenPaymentService = chosenPaymentService,
                paymentData = paymentData
            )
        }
    }

    /**
     * These wrappers pass the service call to applyPaymentResult as a lambda, so all three payment
     * paths handle loading and errors the same way.
     */
    private suspend fun doPayWithBondedCard(payService: PaymentTypeService, paymentData: PaymentData, cardId: Long) =
        applyPaymentResult { payService.payWithBondedCard(paymentData, cardId) }

    private suspend fun doGetDataForAnotherCardPayment(payService: PaymentTypeService, paymentData: PaymentData) =
        applyPaymentResult { payService.getDataForAnotherCardPayment(paymentData) }

    private suspend fun doGetDataForPaymentWithService(
        payService: PaymentTypeService,
        chosenPaymentService: PaymentService,
        paymentData: PaymentData,
    ) = applyPaymentResult { payService.getDataForPaymentWithService(paymentData, chosenPaymentService) }

    /** Loading shows while the payment call runs; then its answer or its error lands in the state. */
    private suspend fun applyPaymentResult(payment: suspend () -> Result<String>) {
        // Loading is turned on before the call. On success it is cleared along with the returned
        // string; on failure proceedNetworkError clears it.
        _payMethodScreenStateFlow.update { screenState -> screenState.copy(isLoading = true) }
        payment().onSuccess { paymentResult ->
            _payMethodScreenStateFlow.update { screenState -> screenState.copy(isLoading = false, paymentResult = paymentResult) }
        }.onFailure { proceedNetworkError(it) }
    }

    /**
     * Only SocketTimeoutException shows the server-timeout flag. Every other Throwable, including
     * non-network ones, shows the network-error flag. Neither flag is reset here.
     */
    private fun proceedNetworkError(error: Throwable) {
        if (error is SocketTimeoutException) {
            _payMethodScreenStateFlow.update { screenState ->
                screenState.copy(isLoading = false, isServerTimeoutVisible = true)
            }
        } else {
            _payMethodScreenStateFlow.update { screenState ->
                screenState.copy(isLoading = false, isNetworkErrorVisible  = true)
            }
        }
    }

    private fun mapToPaymentCard(card: Card) = PaymentCard(
        id = card.id,
        expirationMonth = card.expirationMonth,
        expirationYear = card.expirationYear,
        cardNum = card.lastFourDigits,
        type = CardType.values().firstOrNull {
            // Matching is exact and case-sensitive. Any card type string with no matching CardType
            // becomes OTHER.
            it.stringType == card.type
        } ?: CardType.OTHER,
        isMainCard = card.mainCard
    )

    /**
     * A missing service id becomes -1. The name is lowercased and its first letter title-cased, so
     * "CASH" becomes "Cash", and a null type gives "". The type is matched on the lowercased value
     * and falls back to CUSTOM when it is null or unknown.
     */
    private fun mapToPaymentService(model: PaymentServiceModel) = PaymentService(
        id = model.paymentServiceId?.toLong() ?: -1L,
        name = model.type
            ?.lowercase()
            ?.replaceFirstChar {
                if (it.isLowerCase()) {
                    it.titlecase(Locale.getDefault())
                } else {
                    it.toString()
                }
            } ?: "",
        type = ServiceType.values().firstOrNull { serviceType ->
            serviceType.stringValue == model.type?.lowercase()
        } ?: ServiceType.CUSTOM
    )

    class PaymentMethodViewModelFactory @AssistedInject constructor(
        @Assisted("paymentData")
        private val paymentData: PaymentData,
        private val paymentServicesMap: @JvmSuppressWildcards Map<Class<out PaymentData>, PaymentTypeService>,
        private val getLocationFromNetworkUseCase: GetLocationFromNetworkUseCase,
        private val getUserCardsUseCase: GetUserCardsUseCase,
        private val getAnotherPaymentVariantsUseCase: GetAnotherPaymentVariantsUseCase,
    ) : ViewModelProvider.Factory {

        @AssistedFactory
        interface PaymentMethodViewModelAssistedFactory {
            /**
             * The "paymentData" qualifier must be the same here and on the constructor parameter,
             * or Dagger cannot link the two.
             */
            fun create(@Assisted("paymentData") paymentData: PaymentData): PaymentMethodViewModelFactory
        }

        // modelClass is ignored and a PaymentMethodViewModel is always built. The unchecked cast
        // only holds when that class is the one requested.
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return PaymentMethodViewModel(
                paymentData = paymentData,
                paymentServicesMap = paymentServicesMap,
                getLocationFromNetworkUseCase = getLocationFromNetworkUseCase,
                getUserCardsUseCase = getUserCardsUseCase,
                getAnotherPaymentVariantsUseCase = getAnotherPaymentVariantsUseCase
            ) as T
        }
    }
}
