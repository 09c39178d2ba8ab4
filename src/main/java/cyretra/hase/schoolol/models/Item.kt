/*
 * Immutable record of four strings; data class equality and hashing compare all four fields.
 */
package cyretra.hase.schoolol.models

data class Item(
    val jofi1: String,
    val joff2: String,
    val joft3: String,
    val jofd4: String
)
