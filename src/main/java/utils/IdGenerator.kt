package utils

/**
 * 62 symbols in all. A length of zero or less gives an empty string.
 */
private val ID_CHARS = ('a'..'z') + ('A'..'Z') + ('0'..'9')

/**
 * A random id of [length] letters and digits.
 */
fun generateId(length: Int): String = (1..length).map { ID_CHARS.random() }.joinToString("")
