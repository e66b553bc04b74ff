/*
 * End-to-end tests of which incoming messages get translated, and how they are shown. Each test
 * runs the game as a child process against a config written into a fresh temporary directory. Most
 * point the LibreTranslate provider at a FakeServer, so delays, statuses and request counts can be
 * scripted. The server-list and configuration tests instead run with the harness's default service
 * URLs. The last test calls TranslationRenderer directly, with no process, to check the styling of
 * a translated part.
 */
package dorlaren.parley

import dorlaren.parley.Game.play
import dorlaren.parley.Game.writeConfig
import dorlaren.parley.chat.TranslationRenderer
import dorlaren.parley.translation.providers.TranslationProvider.TranslationResult
import java.nio.file.Path
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.Style
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ChatRulesTest {
    @TempDir lateinit var dir: Path

    @Test
    fun `messages keep their arrival order when an earlier translation is slower`() {
        // Only "primero" is delayed (400 ms), so the second message's translation finishes first.
        // The expected output still lists the first sender first. The 900 ms wait covers the
        // delay.
        FakeServer(delayMs = { if (it == "primero") 400 else 0 }).use { server ->
            writeConfig(dir, server.libreConfig)
            val out = play(dir, "!chat Maria primero", "!chat Ana segundo", "!wait 900")
            assertEquals(listOf("[chat] [🌐 ES] <Maria> T:primero", "[chat] [🌐 ES] <Ana> T:segundo"), out)
        }
    }

    @Test
    fun `a translation past the hold time shows the original`() {
        // A 2000 ms delay against a 2300 ms wait: exactly one line is printed, the original, and
        // no translated line follows it within the wait.
        FakeServer(delayMs = { 2000 }).use { server ->
            writeConfig(dir, server.libreConfig)
            assertEquals(listOf("[chat] <Maria> hola amigo"), play(dir, "!chat Maria hola amigo", "!wait 2300"))
        }
    }

    @Test
    fun `commands, own messages, ignored players, short and non-language messages pass untouched`() {
        FakeServer().use { server ->
            writeConfig(dir, server.libreConfig)
            // Cycling Bob twice sets the override to always, then to ignore. Steve is the game's
            // own user. "ok" is short, and "12345 !!! :)" contains no letter.
            val out = play(
                dir, "/parley player Bob", "/parley player Bob", "!chat Maria /spawn now", "!chat Steve hola amigo",
                "!chat Bob hola amigo", "!chat Maria ok", "!chat Maria 12345 !!! :)", "!wait 300"
            )
            assertShows(out, "[chat] <Maria> /spawn now", "[chat] <Steve> hola amigo", "[chat] <Bob> hola amigo", "[chat] <Maria> ok")
            assertShows(out, "[chat] <Maria> 12345 !!! :)")
            // Zero requests shows that every message was filtered out before any provider call,
            // not sent and then discarded.
            assertEquals(0, server.requests.get())
        }
    }

    @Test
    fun `players set to always skip the length and non-language filters`() {
        FakeServer().use { server ->
            writeConfig(dir, server.libreConfig)
            // "42" is both short and letterless, yet an always-translate player still gets it
            // translated.
            assertShows(play(dir, "/parley player Maria", "!chat Maria 42", "!wait 300"), "[chat] [🌐 ES] <Maria> T:42")
        }
    }

    @Test
    fun `server lists match host with any port, and the disabled list wins`() {
        // No provider is set, so the default one runs against the harness service.
        // enabledOnAllServers false limits translation to enabledServers, and "both" also appears
        // in disabledServers.
        writeConfig(dir, "\"enabledOnAllServers\":false,\"enabledServers\":[\"host\",\"both\"],\"disabledServers\":[\"both\"]")
        val out = play(
            dir, "!chat Maria hola amigo", "!join host:25565", "!chat Maria hola mundo", "!join subhost:25565",
            "!chat Maria hola gato", "!join both", "!chat Maria hola perro", "!wait 300"
        )
        // The message before any join stays untranslated. "host" matches host:25565 but not
        // subhost:25565. "both" sits in both lists and stays untranslated.
        assertShows(out, "[chat] <Maria> hola amigo", "[chat] [🌐 ES] <Maria> hello world", "[chat] <Maria> hola gato", "[chat] <Maria> hola perro")
    }

    @Test
    fun `a configuration problem is warned once while messages show untranslated`() {
        // DeepL is selected with no API key configured.
        writeConfig(dir, "\"provider\":\"DEEPL\"")
        val out = play(dir, "!chat Maria hola amigo", "!chat Maria hola mundo")
        // Two messages arrive, but the warning is printed once, before the first untranslated
        // line.
        assertEquals(
            listOf(
                "[chat] [Parley] DeepL needs an API key. Add one in Mod Menu or switch to Google.",
                "[chat] <Maria> hola amigo", "[chat] <Maria> hola mundo"
            ), out
        )
    }

    @Test
    fun `a rate limit is warned and the original shown`() {
        // Every request is answered with 429, which ProviderHttp turns into RateLimitException.
        FakeServer(status = { 429 }).use { server ->
            writeConfig(dir, server.libreConfig)
            val out = play(dir, "!chat Maria hola amigo", "!wait 300")
            assertEquals(listOf("[chat] [Parley] Rate limited. Pausing translations for 10s.", "[chat] <Maria> hola amigo"), out)
        }
    }

    @Test
    fun `a translated part keeps the style it inherits from its parent`() {
        val coloured = Style()
        // Only the parent carries the style; the appended literal has none of its own, so it
        // inherits the parent's.
        val original = Component.literal("Server: ").setStyle(coloured).append(Component.literal("hola amigo"))
        val shown = TranslationRenderer.translatedMessage(original, "hola amigo", TranslationResult("hello friend", "es"))
        assertEquals(coloured, styleOf(shown, "hello friend"))
    }

    /** The style the part showing [text] is drawn with: its own, or else the nearest parent's. */
    private fun styleOf(part: Component, text: String, inherited: Style = Style.EMPTY): Style? {
        // An empty style means the part draws with its parent's style, so the inherited one is
        // passed down unchanged.
        val style = if (part.style == Style.EMPTY) inherited else part.style
        if (part.contents.text() == text) return style
        // Searches the children depth-first, in order, and gives null when no part's text equals
        // text.
        return part.siblings.firstNotNullOfOrNull { styleOf(it, text, style) }
    }
}
