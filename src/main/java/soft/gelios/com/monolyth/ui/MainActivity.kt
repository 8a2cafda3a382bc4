/*
 * Hosts the payment-method screen. On creation it reads the PaymentData extra, builds the view
 * model through Dagger's assisted factory, and asks it to load the payment methods. The activity
 * keeps its own ViewModelStore.
 */
package soft.gelios.com.monolyth.ui

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import soft.gelios.com.monolyth.di.DaggerAppComponent
import soft.gelios.com.monolyth.ui.payment_method.PaymentData
import soft.gelios.com.monolyth.ui.payment_method.PaymentMethodScreenAction
import soft.gelios.com.monolyth.ui.payment_method.PaymentMethodViewModel

class MainActivity : Activity(), ViewModelStoreOwner {

    private val store = ViewModelStore()

    lateinit var paymentMethodViewModel: PaymentMethodViewModel

    override fun getViewModelStore() = store

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before anything else because MainPrefs throws if its properties are used before
        // init.
        MainPrefs.init(this)
        // The extra must hold a PaymentData; if it is missing, the cast of null throws.
        val factory = DaggerAppComponent.create()
            .paymentMethodViewModelAssistedFactory()
            .create(intent.getSerializableExtra(EXTRA_PAYMENT_DATA) as PaymentData)
        // The provider reuses a view model already in the store, so the factory only runs while
        // the store is empty.
        paymentMethodViewModel = ViewModelProvider(this, factory).get(PaymentMethodViewModel::class.java)
        paymentMethodViewModel.sendAction(PaymentMethodScreenAction.LoadPaymentMethods)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nothing else clears this store, so its view models are cleared only here.
        store.clear()
    }

    companion object {
        const val EXTRA_PAYMENT_DATA = "paymentData"
    }
}
