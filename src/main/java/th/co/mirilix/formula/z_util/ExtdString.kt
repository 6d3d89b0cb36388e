package th.co.mirilix.formula.z_util

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Has no members, so instances carry no state or behaviour.
 */
class ExtdString {
}

private val namedCodes = mapOf("amp" to "&", "quot" to "\"", "apos" to "'", "lt" to "<", "gt" to ">", "nbsp" to " ")

/**
 * Turns the HTML character codes that titles carry into their characters: "&#8211;" gives "–",
 * "&#x2013;" the same, and "&amp;" gives "&". Unknown names are left as written.
 */
fun String.replaceCode(): String = Regex("&(#[xX]?[0-9a-fA-F]+|[a-zA-Z]+);").replace(this) { m ->
    val code = m.groupValues[1]
    when {
        code.startsWith("#x") || code.startsWith("#X") -> code.substring(2).toIntOrNull(16)?.let { String(Character.toChars(it)) }
        code.startsWith("#") -> code.substring(1).toIntOrNull()?.let { String(Character.toChars(it)) }
        else -> namedCodes[code]
    } ?: m.value
}

@JvmName("replaceCodeOf")
fun replaceCode(text: String): String = text.replaceCode()

/**
 * Groups the digits of a whole number by thousands: "12345" gives "12,345". Text that is not a
 * number is returned as it is.
 */
fun String.getFormatNumber(): String = toLongOrNull()?.let { String.format(Locale.US, "%,d", it) } ?: this

fun md5(text: String): String =
    MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

/**
 * A time in milliseconds as its date text, for example 1546300800000 gives "01/01/2019".
 */
fun date(millis: Long): String = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date(millis))
