/*
 * One end-to-end test for each feature a player can reach: start-up, translation of incoming
 * player and system chat, outgoing translation, the two keys, each /parley subcommand, the
 * settings screen with and without Cloth Config, and persistence across restarts. Each test writes
 * only the config it needs into a fresh temporary directory and runs the game through Game.play.
 * It then checks the printed lines and, where something is saved, the JSON files. With no config
 * written, the status line records the defaults: Google, reading and sending English, system
 * messages off, prefix >, and an empty cache of 200.
 */
package dorlaren.parley

import dorlaren.parley.Game.play
import dorlaren.parley.Game.savedConfig
import dorlaren.parley.Game.writeConfig
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** One test a job, each from its start in the game. */
class JobsTest {
    @TempDir lateinit var dir: Path

    /**
     * The default status line. It also proves the cache is back to 0 entries in the two clearing
     * tests.
     */
    private val status = "[chat] [Parley] enabled | Provider: GOOGLE | Read: en | Send: en | System: off | Prefix: > | Cache: 0/200"

    @Test
    fun `start loads the config and player overrides and registers every part`() {
        // Only the target language is set. The status then shows Send: de as well, so the outgoing
        // language follows the reading one.
        writeConfig(dir, "\"targetLanguage\":\"de\"")
        // A NEVER override keeps this player's message untranslated while another sender's
        // identical message is translated.
        Files.writeString(dir.resolve("config/parley-players.json"), """{"Maria":"NEVER"}""")
        // The toggle key runs last, after the translations, so its disable message comes after
        // them.
        val out = play(dir, "/parley", "!chat Maria hola amigo", "!chat Ana hola amigo", "!wait 400", "!key key.parley.toggle", "!wait 200")
        assertShows(out, "[chat] <Maria> hola amigo", "[chat] [🌐 ES] <Ana> hallo freund", "[chat] [Parley] Parley disabled")
        assertShows(out, "[chat] [Parley] enabled | Provider: GOOGLE | Read: de | Send: de | System: off | Prefix: > | Cache: 0/200")
    }

    @Test
    fun `incoming player chat is translated with its badge`() {
        // The badge shows the detected source language upper-cased, here ES.
        assertShows(play(dir, "!chat Maria hola amigo", "!wait 400"), "[chat] [🌐 ES] <Maria> hello friend")
    }

    @Test
    fun `system messages are translated once switched on`() {
        // The first system message arrives while system translation is still off, so it is printed
        // as is.
        val out = play(dir, "!system bonjour le monde", "/parley system on", "!system bonjour le monde", "!wait 400")
        assertShows(out, "[chat] bonjour le monde", "[chat] [🌐 FR] hello le world")
    }

    @Test
    fun `a prefixed chat line is translated into the reading language and sent`() {
        // A lone > with no text gives a hint instead of sending anything. A line without the
        // prefix goes to the server unchanged.
        val out = play(dir, "/parley lang es", "> hello friend", "!wait 400", ">", "plain words")
        assertShows(out, "[server] hola amigo", "[chat] [Parley] Type a message after > to translate it.", "[server] plain words")
        // Neither the lone prefix nor any line starting with it reaches the server.
        assertLacks(out, "[server] >")
    }

    @Test
    fun `the toggle key switches Parley off and saves it`() {
        val out = play(dir, "!key key.parley.toggle", "!wait 200", "!chat Maria hola amigo")
        assertShows(out, "[chat] [Parley] Parley disabled", "[chat] <Maria> hola amigo")
        // The key both changes the state and writes enabled false to the saved config.
        assertEquals(false, savedConfig(dir)["enabled"].asBoolean)
    }

    @Test
    fun `the clear cache key empties the cache`() {
        // The 1300 ms wait lets the translation finish and be cached, so clearing has something to
        // empty. The status afterwards reads Cache: 0/200.
        val out = play(dir, "!chat Maria hola amigo", "!wait 1300", "!key key.parley.clear_cache", "!wait 200", "/parley")
        assertShows(out, "[chat] [Parley] Translation cache cleared.", status)
    }

    @Test
    fun `parley shows the status line`() {
        // With only /parley as input, the status line is the whole output.
        assertEquals(listOf(status), play(dir, "/parley"))
    }

    @Test
    fun `parley toggle switches translation off and saves it`() {
        val out = play(dir, "/parley toggle", "!chat Maria hola amigo")
        assertShows(out, "[chat] [Parley] Translation disabled.", "[chat] <Maria> hola amigo")
        // The command writes enabled false to the saved config, just as the toggle key does.
        assertEquals(false, savedConfig(dir)["enabled"].asBoolean)
    }

    @Test
    fun `parley players and system switch and report each message type`() {
        // A bare /parley system turns system translation on, which the status query that follows
        // then reports.
        val out = play(dir, "/parley players off", "!chat Maria hola amigo", "/parley players status", "/parley system", "/parley system status")
        assertShows(
            out, "[chat] [Parley] Player-message translation disabled.", "[chat] <Maria> hola amigo",
            "[chat] [Parley] Player-message translation is off.", "[chat] [Parley] System-message translation is on."
        )
    }

    @Test
    fun `parley prefix sets or clears the outgoing prefix`() {
        // After the prefix is turned off, ":: hello" goes to the server untranslated, and a bare
        // /parley prefix reports that the prefix is off.
        val out = play(dir, "/parley prefix ::", "/parley lang es", ":: hello friend", "!wait 400", "/parley prefix off", ":: hello", "/parley prefix")
        assertShows(out, "[server] hola amigo", "[server] :: hello", "[chat] [Parley] Outgoing translation prefix: off.")
    }

    @Test
    fun `parley outgoing sets the language sent apart from the reading language`() {
        // "same" makes the sending language follow the reading language again, which is en here.
        val out = play(dir, "/parley outgoing fr", "> hello friend", "!wait 400", "/parley outgoing same", "/parley outgoing")
        assertShows(out, "[server] bonjour ami", "[chat] [Parley] Outgoing language: same as en.")
    }

    @Test
    fun `parley server switches translation for the joined server`() {
        // Before a join, /parley server has no server to act on. The joined host is lower-cased
        // and keeps its port.
        val out = play(
            dir, "/parley server", "!join Play.Example.net:25565", "/parley server off", "!chat Maria hola amigo",
            "/parley server", "/parley server on", "!chat Maria hola amigo", "!wait 400"
        )
        assertShows(
            out, "[chat] [Parley] Join a multiplayer server first.", "[chat] <Maria> hola amigo",
            "[chat] [Parley] play.example.net:25565: disabled. Use /parley server on|off to change it.",
            "[chat] [🌐 ES] <Maria> hello friend"
        )
        // Switching the server on again leaves exactly that host and port in the saved
        // enabledServers list.
        assertEquals("[\"play.example.net:25565\"]", savedConfig(dir)["enabledServers"].toString())
    }

    @Test
    fun `parley lang sets the reading language by code or name`() {
        // A name in any case resolves to its code, reported upper-cased, and the change also
        // clears the cache. An unknown code gets a hint pointing to the languages search.
        val out = play(dir, "/parley lang GERMAN", "!chat Maria hola amigo", "!wait 400", "/parley lang xx")
        assertShows(
            out, "[chat] [Parley] Target language set to DE. Cache cleared.", "[chat] [🌐 ES] <Maria> hallo freund",
            "[chat] [Parley] Unknown language xx. Use /parley languages <filter> to find a code."
        )
    }

    @Test
    fun `parley provider switches the provider`() {
        // "LibreTranslate" selects LIBRE_TRANSLATE. An unknown name is echoed upper-cased, along
        // with the short names accepted.
        val out = play(dir, "/parley provider LibreTranslate", "/parley provider bing", "/parley")
        assertShows(out, "[chat] [Parley] Provider set to LIBRE_TRANSLATE.", "[chat] [Parley] Unknown provider BING. Use: google, deepl, libre")
        assertEquals("LIBRE_TRANSLATE", savedConfig(dir)["provider"].asString)
    }

    @Test
    fun `parley player cycles a player's override and saves it`() {
        // Each /parley player step cycles the override: always, then ignore, then reset. The
        // ignored step leaves the message in between untranslated.
        val out = play(dir, "/parley player Maria", "/parley player Maria", "!chat Maria hola amigo", "/parley player Maria")
        assertShows(
            out, "[chat] [Parley] Always translating Maria.", "[chat] [Parley] Ignoring translations from Maria.",
            "[chat] <Maria> hola amigo", "[chat] [Parley] Reset translation for Maria."
        )
        // After the reset, the saved overrides file holds an empty object rather than a leftover
        // entry.
        assertEquals("{}", Files.readString(dir.resolve("config/parley-players.json")))
    }

    @Test
    fun `parley cache clear empties the cache`() {
        // As with the key, the 1300 ms wait fills the cache first, so the status proves the clear
        // emptied it.
        val out = play(dir, "!chat Maria hola amigo", "!wait 1300", "/parley cache clear", "/parley")
        assertShows(out, "[chat] [Parley] Cache cleared.", status)
    }

    @Test
    fun `parley languages lists the languages matching a filter`() {
        // The number in parentheses counts the matches. Only German matches GER, so the count is
        // 1.
        val out = play(dir, "/parley languages", "/parley languages GER")
        assertShows(out, "[chat] [Parley] Languages matching \"GER\" (1):", "[chat] de - German")
        assertTrue(out.any { it.startsWith("[chat] [Parley] Supported languages (") })
    }

    @Test
    fun `parley test translates a sample phrase`() {
        val out = play(dir, "/parley lang es", "/parley test", "!wait 400")
        // The sample phrase is fixed. The report shows the provider and the upper-cased target,
        // then the translated text after the arrow.
        assertShows(out, "[chat] [Parley] Testing GOOGLE → ES…", "[chat] [Parley] Provider OK — \"Hello, world!\" → Hola, mundo!")
    }

    @Test
    fun `parley translate sends the translation as chat`() {
        val out = play(dir, "/parley lang es", "/parley translate hello friend", "!wait 400")
        // The translation is sent to the server, and a confirmation is printed locally.
        assertShows(out, "[server] hola amigo", "[chat] [Parley] Sent translated message.")
    }

    @Test
    fun `the settings screen edits and saves every setting`() {
        // The screen is opened after a translation has been cached. Save & Quit then returns to
        // the Mods list. Afterwards the status shows the provider, target and disabled state from
        // the screen, Send following the target, and the cache at 0.
        val out = play(
            dir, "/parley lang es", "!chat Maria hello", "!wait 1300", "!modmenu parley",
            "!set Enable Parley = Off", "!set Target Language = FR", "!set Outgoing Language = same",
            "!set Translation Provider = deepl", "!set Indicator Style = MINIMAL", "!set Max Queue Size = 20",
            "!set Disabled Servers = A.net, b.net", "!set Translation Color = §e", "!click Save & Quit", "/parley"
        )
        // The fields show the values from before any edit, such as the language set earlier by
        // command.
        assertShows(out, "[screen]   [field] Target Language: es", "[screen]   [field] Enable Parley: On", "[screen] Mods")
        assertShows(out, "[chat] [Parley] disabled | Provider: DEEPL | Read: fr | Send: fr | System: off | Prefix: > | Cache: 0/200")
        val saved = savedConfig(dir)
        assertEquals(listOf("MINIMAL", "20", "§e"), listOf(saved["indicatorStyle"].asString, saved["maxQueueSize"].asString, saved["translationColor"].asString))
        // Server names are split on commas, trimmed and lower-cased, so "A.net, b.net" is saved as
        // a.net and b.net.
        assertEquals("[\"a.net\",\"b.net\"]", saved["disabledServers"].toString())
    }

    @Test
    fun `without Cloth Config the fallback screen links and returns`() {
        // Without Cloth Config on the class path, the settings entry opens a fallback screen. Its
        // link passes through a confirmation screen before reaching the browser.
        val out = play(dir, "!modmenu parley", "!click Open Modrinth: Cloth Config", "!click Open", "!click Back", cloth = false)
        assertShows(
            out, "[screen] Parley — Settings unavailable", "[screen] Open this link?",
            "[browser] https://modrinth.com/mod/cloth-config"
        )
        // Back must leave the Mods list as the last screen printed.
        assertEquals("[screen] Mods", out.last())
    }

    @Test
    fun `settings and player overrides survive a restart`() {
        // The first run sets French and cycles a player's override to ignore. The second run, in
        // the same directory, must load both.
        play(dir, "/parley lang fr", "/parley player Maria", "/parley player Maria")
        val out = play(dir, "/parley", "!chat Maria hola amigo")
        assertShows(out, "[chat] <Maria> hola amigo")
        // The status is the first output line and must carry the saved reading language.
        assertTrue(out.first().contains("Read: fr"), out.first())
    }
}
