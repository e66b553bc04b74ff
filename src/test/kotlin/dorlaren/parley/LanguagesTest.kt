/*
 * Checks the language table and text helpers by calling them directly: code and name lookup,
 * search, cleaning chat text before translation, and telling symbol-only text from text with
 * letters.
 */
package dorlaren.parley

import dorlaren.parley.translation.LanguageUtil
import dorlaren.parley.translation.Languages
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LanguagesTest {
    @Test
    fun `codes and names in any case give the listed code, unknown ones null`() {
        // ZH_tw shows that an underscore and mixed case still give zh-TW, and german shows that a
        // name works as well as a code.
        assertEquals(listOf("zh-TW", "es", "de"), listOf("ZH_tw", "ES", "german").map { Languages.canonicalCode(it) })
        assertNull(Languages.canonicalCode("xx"))
    }

    @Test
    fun `search matches codes and names ignoring case, and a blank filter lists all`() {
        assertEquals(listOf("de" to "German"), Languages.search(" GERM "))
        assertEquals(listOf("zh-CN", "zh-TW"), Languages.search("ZH-").map { it.first })
        assertEquals(Languages.ALL, Languages.search("  "))
    }

    @Test
    fun `cleaning strips formatting codes and control characters and collapses whitespace`() {
        // §a and §L go with their code letters, the NUL is dropped, and the newline, tab and
        // double space become single spaces.
        assertEquals("Hola amigo ¿qué tal?", LanguageUtil.cleanForTranslation("  §aHola\u0000 §Lamigo\n\t¿qué  tal?§r "))
    }

    @Test
    fun `only text without a letter of any script counts as non-language`() {
        assertTrue(LanguageUtil.isNonLanguageMessage("123 !!! :) 🎉"))
        assertFalse(LanguageUtil.isNonLanguageMessage("こんにちは 123"))
        assertFalse(LanguageUtil.isNonLanguageMessage("Привет"))
    }
}
