package dorlaren.parley.translation

object LanguageUtil {
    private val FORMATTING_CODE = Regex("(?i)§[0-9a-fk-or]")
    private val CONTROL_CHARACTERS = Regex("[\\u0000-\\u001F\\u007F]")
    private val WHITESPACE = Regex("\\s+")

    /**
     * Strips § formatting codes, turns control characters into spaces, collapses whitespace and
     * trims, so "§aHi\n  there" becomes "Hi there".
     */
    fun cleanForTranslation(raw: String): String =
        raw.replace(FORMATTING_CODE, "")
            .replace(CONTROL_CHARACTERS, " ")
            .replace(WHITESPACE, " ")
            .trim()

    /**
     * True when the text holds no letter of any script: only digits, punctuation, symbols or emoji.
     */
    fun isNonLanguageMessage(text: String): Boolean =
        text.codePoints().noneMatch { Character.isLetter(it) }
}
