/*
 * Checks how the client loads, normalizes and saves its settings, how the Mod Menu screen rejects
 * bad input, and how the chat text it sends is cleaned and cut. Each test writes a config file (or
 * none) into a temp directory, plays a script, and then reads the printed lines or the saved file.
 */
package dorlaren.parley

import dorlaren.parley.Game.play
import dorlaren.parley.Game.savedConfig
import dorlaren.parley.Game.writeConfig
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SettingsTest {
    @TempDir lateinit var dir: Path

    @Test
    fun `loading normalizes every setting`() {
        writeConfig(
            dir, "\"minMessageLength\":0,\"cacheSize\":99999,\"requestTimeoutMs\":5,\"targetLanguage\":\"ZH_cn\"," +
                "\"outgoingTargetLanguage\":\"klingon\",\"outgoingTranslatePrefix\":\" /tr \",\"translationColor\":\"§E \"," +
                "\"indicatorColor\":\"red\",\"libreTranslateUrl\":\"ftp://x\",\"enabledServers\":[\" Host \",\"host\",\"\"]"
        )
        // Toggling changes a setting, so the normalized config is written back for savedConfig to
        // read.
        play(dir, "/parley toggle")
        val saved = savedConfig(dir)
        // The number 0 rises to 1, 99999 falls to 10000, and 5 rises to 1000. ZH_cn becomes zh-CN,
        // the unknown language and the padded prefix become empty, and §E is trimmed and
        // lower-cased. The name red gives §8, and the ftp URL gives the default.
        val expected = mapOf(
            "minMessageLength" to "1", "cacheSize" to "10000", "requestTimeoutMs" to "1000", "targetLanguage" to "zh-CN",
            "outgoingTargetLanguage" to "", "outgoingTranslatePrefix" to "", "translationColor" to "§e",
            "indicatorColor" to "§8", "libreTranslateUrl" to "https://libretranslate.com"
        )
        assertEquals(expected, expected.mapValues { saved[it.key].asString })
        // Server names are trimmed and lower-cased, and the duplicate and the blank entry are
        // dropped.
        assertEquals("[\"host\"]", saved["enabledServers"].toString())
    }

    @Test
    fun `a broken, empty or partly invalid config file falls back to the defaults`() {
        val invalid = "{\"provider\":\"GOGLE\",\"indicatorStyle\":\"ARROW\",\"enabledServers\":null,\"outgoingTranslatePrefix\":null}"
        for (content in listOf("{not json", "", invalid)) {
            Files.createDirectories(dir.resolve("config"))
            Files.writeString(dir.resolve("config/parley.json"), content)
            // Each content must yield the same default status line: GOOGLE, en both ways, prefix
            // >, and an empty cache of 200.
            assertShows(play(dir, "/parley"), "[chat] [Parley] enabled | Provider: GOOGLE | Read: en | Send: en | System: off | Prefix: > | Cache: 0/200")
        }
    }

    @Test
    fun `the settings screen saves nothing on an invalid value or on cancel`() {
        // The first save fails on 99 and keeps es in its field. With 5, the next save fails on xx,
        // and Cancel then leaves.
        val out = play(
            dir, "!modmenu parley", "!set Target Language = es", "!set Min Message Length = 99", "!click Save & Quit",
            "!set Min Message Length = 5", "!set Outgoing Language = xx", "!click Save & Quit", "!click Cancel"
        )
        assertShows(out, "[screen]   [text] Invalid Min Message Length: 99 is not within 1..20", "[screen]   [field] Target Language: es")
        assertShows(out, "[screen]   [text] Invalid Outgoing Language: xx is not among the selections")
        assertEquals("[screen] Mods", out.last())
        assertFalse(Files.exists(dir.resolve("config/parley.json")))
    }

    @Test
    fun `outgoing and translated chat drop formatting and control characters and are cut at 256 code points`() {
        val long = "a".repeat(300)
        FakeServer(answer = { "§aHi\u0007\nthere $long" }).use { server ->
            writeConfig(dir, server.libreConfig)
            val out = play(dir, "> hola", "/parley translate hola amigo", "!wait 400")
            // The 309 cleaned characters are cut to 255 plus an ellipsis, which makes 256 code
            // points.
            val expected = "[server] " + "Hi there $long".take(255) + "…"
            assertEquals(listOf(expected, expected), out.filter { it.startsWith("[server]") })
        }
    }
}
