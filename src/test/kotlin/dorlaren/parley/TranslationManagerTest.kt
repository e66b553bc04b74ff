/*
 * Sends chat lines against a FakeServer to check when the translation pipeline makes a request and
 * when it shows a line untranslated. The cases are caching, skipping results already in the
 * reading language, the rate-limit cooldown, deduplication of requests in flight, and the queue
 * limit.
 */
package dorlaren.parley

import dorlaren.parley.Game.play
import dorlaren.parley.Game.writeConfig
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class TranslationManagerTest {
    @TempDir lateinit var dir: Path

    @Test
    fun `a cached translation makes no request`() {
        FakeServer().use { server ->
            writeConfig(dir, server.libreConfig)
            val out = play(dir, "!chat Maria hola amigo", "!wait 1300", "!chat Ana hola amigo", "!wait 300")
            assertShows(out, "[chat] [🌐 ES] <Maria> T:hola amigo", "[chat] [🌐 ES] <Ana> T:hola amigo")
            // Ana's identical text comes from the cache that Maria's request filled.
            assertEquals(1, server.requests.get())
        }
    }

    @Test
    fun `a result already in the reading language is not shown as a translation`() {
        assertEquals(listOf("[chat] <Maria> hello friend"), play(dir, "!chat Maria hello friend", "!wait 300"))
    }

    @Test
    fun `a rate limit pauses requests until the cooldown ends`() {
        FakeServer(status = { if (it == 1) 429 else 200 }).use { server ->
            writeConfig(dir, server.libreConfig + ",\"rateLimitCooldownMs\":1500")
            // Request 1 gets 429 and starts a 1500 ms pause. Segundo, at 800 ms, falls inside the
            // pause and is not sent. Tercero, at 2300 ms, is sent again.
            val out = play(dir, "!chat Maria primero", "!wait 800", "!chat Maria segundo", "!wait 1500", "!chat Maria tercero", "!wait 300")
            assertShows(out, "[chat] <Maria> primero", "[chat] <Maria> segundo", "[chat] [🌐 ES] <Maria> T:tercero")
            assertEquals(2, server.requests.get())
        }
    }

    @Test
    fun `an identical request in flight is not sent twice`() {
        FakeServer(delayMs = { 300 }).use { server ->
            writeConfig(dir, server.libreConfig)
            val out = play(dir, "!chat Maria hola amigo", "!chat Ana hola amigo", "!wait 800")
            // With 300 ms answers, Ana's line arrives while the same text is in flight, so it
            // shows untranslated at once.
            assertEquals(listOf("[chat] <Ana> hola amigo", "[chat] [🌐 ES] <Maria> T:hola amigo"), out)
            assertEquals(1, server.requests.get())
        }
    }

    @Test
    fun `requests past the queue limit are not sent`() {
        FakeServer(delayMs = { 300 }).use { server ->
            writeConfig(dir, server.libreConfig + ",\"maxQueueSize\":1")
            val out = play(dir, "!chat Maria hola amigo", "!chat Ana buenas noches", "!wait 800")
            // maxQueueSize 1 admits only Maria's request, so Ana's different text is shown
            // untranslated and never sent.
            assertEquals(listOf("[chat] <Ana> buenas noches", "[chat] [🌐 ES] <Maria> T:hola amigo"), out)
            assertEquals(1, server.requests.get())
        }
    }
}
