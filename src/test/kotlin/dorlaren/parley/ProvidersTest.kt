/*
 * Runs the client through scripted chat, commands and screen clicks against each translation
 * provider and checks the lines it prints. Each test first writes provider settings to the config
 * file. Some tests point the client at a FakeServer, whose answer status the test sets and whose
 * request count it reads.
 */
package dorlaren.parley

import dorlaren.parley.Game.play
import dorlaren.parley.Game.writeConfig
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ProvidersTest {
    @TempDir lateinit var dir: Path

    @Test
    fun `Google Cloud translates with a key and reports a rejected key as a failure`() {
        writeConfig(dir, "\"googleApiKey\":\"$CLOUD_KEY\"")
        assertShows(play(dir, "!chat Maria hola amigo", "!wait 300"), "[chat] [🌐 ES] <Maria> hello friend")
        // Rewriting the config with a rejected key turns the same /parley test into the failure
        // report.
        writeConfig(dir, "\"googleApiKey\":\"wrong\"")
        assertShows(play(dir, "/parley test", "!wait 300"), "[chat] [Parley] Provider FAILED. Check network, provider, and API key settings.")
    }

    @Test
    fun `DeepL translates with a key`() {
        writeConfig(dir, "\"provider\":\"DEEPL\",\"deepLApiKey\":\"$DEEPL_KEY\",\"targetLanguage\":\"fr\"")
        assertShows(play(dir, "!chat Maria hola amigo", "!wait 300"), "[chat] [🌐 ES] <Maria> bonjour ami")
    }

    @Test
    fun `DeepL without a key or with an unsupported target is reported before any request`() {
        FakeServer().use { server ->
            writeConfig(dir, "\"provider\":\"DEEPL\"")
            // The script starts with no key, types one into the Mod Menu screen and saves it, sets
            // the target to haw, and then tries both /parley test and an outgoing > line.
            val out = play(
                dir, "/parley test", "!modmenu parley", "!set DeepL API Key = $DEEPL_KEY", "!click Save & Quit",
                "/parley lang haw", "/parley test", "> hello friend", url = server.url
            )
            assertShows(
                out, "[chat] [Parley] DeepL needs an API key. Add one in Mod Menu or switch to Google.",
                "[chat] [Parley] DeepL cannot translate into HAW. Choose another language or switch to Google."
            )
            assertEquals(3, out.count { "DeepL cannot translate" in it } + out.count { "needs an API key" in it })
            // No request may reach the server, so both warnings must come before anything is sent.
            assertEquals(0, server.requests.get())
        }
    }

    @Test
    fun `DeepL's quota answer counts as a rate limit`() {
        // Every request answers 456, the status DeepL uses for an exceeded quota, and this must
        // lead to the rate-limit pause message.
        FakeServer(status = { 456 }).use { server ->
            writeConfig(dir, "\"provider\":\"DEEPL\",\"deepLApiKey\":\"$DEEPL_KEY\"")
            assertShows(play(dir, "!chat Maria hola amigo", "!wait 300", url = server.url), "[chat] [Parley] Rate limited. Pausing translations for 10s.")
        }
    }

    @Test
    fun `LibreTranslate sends its key and shows the detection confidence`() {
        writeConfig(
            dir, "\"provider\":\"LIBRE_TRANSLATE\",\"libreTranslateUrl\":\"${Game.serviceUrl}\"," +
                "\"libreTranslateApiKey\":\"$LIBRE_KEY\",\"showConfidence\":true"
        )
        // showConfidence places the detection confidence, 66% here, between the language tag and
        // the sender.
        assertShows(play(dir, "!chat Maria hola amigo grande", "!wait 300"), "[chat] [🌐 ES] 66% <Maria> hello friend grande")
    }
}
