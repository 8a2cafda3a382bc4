/*
 * Wires the app with Dagger: one singleton FleetApi, built by Retrofit, and a map from each
 * PaymentData subclass to the PaymentTypeService that handles it. The component exposes only the
 * assisted factory that MainActivity uses to build the payment screen's view model.
 */
package soft.gelios.com.monolyth.di

import core.network.FleetApi
import dagger.Component
import dagger.MapKey
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import javax.inject.Singleton
import kotlin.reflect.KClass
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import soft.gelios.com.monolyth.ui.payment_method.PaymentData
import soft.gelios.com.monolyth.ui.payment_method.PaymentMethodViewModel.PaymentMethodViewModelFactory
import soft.gelios.com.monolyth.ui.payment_method.services.BalanceTopUpPaymentService
import soft.gelios.com.monolyth.ui.payment_method.services.PaymentTypeService
import soft.gelios.com.scooter.BuildConfig

@MapKey
annotation class PaymentDataKey(val value: KClass<out PaymentData>)

@Module
object AppModule {

    /** The fleet.base_url setting points the client at another backend. */
    @Provides
    @Singleton
    fun provideFleetApi(): FleetApi = Retrofit.Builder()
        .baseUrl(System.getProperty("fleet.base_url", BuildConfig.BASE_URL))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(FleetApi::class.java)

    /**
     * Files BalanceTopUpPaymentService under BalanceTopUp. A PaymentData subtype with no such
     * provider has no entry in the map.
     */
    @Provides
    @IntoMap
    @PaymentDataKey(PaymentData.BalanceTopUp::class)
    fun provideBalanceTopUpPaymentService(service: BalanceTopUpPaymentService): PaymentTypeService = service
}

/**
 * The singleton scope gives one FleetApi per component instance, and MainActivity creates a new
 * component in every onCreate.
 */
@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {

    fun paymentMethodViewModelAssistedFactory(): PaymentMethodViewModelFactory.PaymentMethodViewModelAssistedFactory
}
