/*
 * One saved card as the backend's JSON gives it; the type may be absent.
 */
package core.model.card

data class Card(
    val id: Long,
    val expirationMonth: Int,
    val expirationYear: Int,
    val lastFourDigits: String,
    val type: String?,
    val mainCard: Boolean,
)
