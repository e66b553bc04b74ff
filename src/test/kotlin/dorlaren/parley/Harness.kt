/*
 * Test support shared by the end-to-end tests. Game launches the game client as a child process
 * with the built classes on its class path, feeds it input lines and collects what it prints.
 * FakeServer acts as a LibreTranslate server with scripted delays, statuses and answers.
 * assertShows and assertLacks check the printed lines. The provider URL system properties point
 * Google and DeepL at a local translation service, started once when Game is first used and given
 * the three keys below.
 */
package dorlaren.parley

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import standin.TranslationService
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.jupiter.api.Assertions.assertTrue

/**
 * The ":fx" ending is what makes DeepLProvider treat this as a free-plan key.
 */
const val DEEPL_KEY = "deepl-key:fx"
const val CLOUD_KEY = "cloud-key"
const val LIBRE_KEY = "libre-key"

/** Runs the stand-in game with Parley loaded, as stubs/play does, against the stand-in translation service. */
object Game {
    private val root = Path.of(System.getProperty("user.dir"))
    /**
     * target/classpath.txt must already exist. Entries are joined and later split on ':', the Unix
     * path separator.
     */
    private val classpath = "$root/target/classes:" + Files.readString(root.resolve("target/classpath.txt")).trim()
    /**
     * Port 0 lets the system pick a free port, which serviceUrl then reads back.
     */
    private val service = TranslationService.start(0, 1000, setOf(DEEPL_KEY, CLOUD_KEY, LIBRE_KEY))
    val serviceUrl = "http://127.0.0.1:${service.address.port}"

    /** The lines the game printed for these input lines, as the player Steve. */
    fun play(dir: Path, vararg lines: String, url: String = serviceUrl, cloth: Boolean = true): List<String> {
        // With cloth false, every class-path entry whose path contains "cloth-config" is removed,
        // so the game runs without that library.
        val cp = if (cloth) classpath else classpath.split(':').filterNot { "cloth-config" in it }.joinToString(":")
        val process = ProcessBuilder(
            "java", "-cp", cp, "-Dparley.google.url=$url", "-Dparley.deepl.url=$url",
            "net.minecraft.client.main.Main", "--gameDir", dir.toString(), "--username", "Steve"
        ).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        // Each input line ends with a newline, and closing the writer ends the game's input after
        // the last one.
        process.outputStream.bufferedWriter().use { it.write(lines.joinToString("\n", postfix = "\n")) }
        // readLines blocks until the child closes its output, so all output is collected before
        // waitFor runs.
        val output = process.inputStream.bufferedReader().readLines()
        // If the game is still running after 30 seconds, check throws IllegalStateException with
        // this message.
        check(process.waitFor(30, TimeUnit.SECONDS)) { "the game did not stop" }
        return output
    }

    fun writeConfig(dir: Path, json: String) {
        Files.createDirectories(dir.resolve("config"))
        // The given members are wrapped in braces. Callers therefore pass bare JSON members, such
        // as "\"provider\":\"DEEPL\"", without the outer object.
        Files.writeString(dir.resolve("config/parley.json"), "{$json}")
    }

    fun savedConfig(dir: Path) = JsonParser.parseString(Files.readString(dir.resolve("config/parley.json"))).asJsonObject
}

/**
 * A translation server for timing and failure cases. It answers in LibreTranslate's format with "T:" before
 * the text, after [delayMs], or with the status [status] gives for the n-th request.
 */
class FakeServer(
    private val delayMs: (String) -> Long = { 0 },
    private val status: (Int) -> Int = { 200 },
    private val answer: (String) -> String = { "T:$it" },
) : AutoCloseable {
    val requests = AtomicInteger()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/") { exchange ->
            exchange.use {
                // The counter is raised before status is consulted, so status sees 1 for the first
                // request. A non-200 reply skips the delay and answers {}.
                val code = status(requests.incrementAndGet())
                val body = exchange.requestBody.readAllBytes().decodeToString()
                var reply = "{}"
                if (code == 200) {
                    // Only q is read from the request; the target language never affects the
                    // answer.
                    val text = JsonParser.parseString(body).asJsonObject["q"].asString
                    Thread.sleep(delayMs(text))
                    // Confidence 90 is on LibreTranslate's 0 to 100 scale, so the provider reports
                    // it as 0.9.
                    reply = """{"translatedText":${com.google.gson.Gson().toJson(answer(text))},"detectedLanguage":{"language":"es","confidence":90}}"""
                }
                val bytes = reply.toByteArray()
                exchange.sendResponseHeaders(code, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            }
        }
        start()
    }
    val url get() = "http://127.0.0.1:${server.address.port}"
    // Config members selecting the LibreTranslate provider at this server's URL, ready to pass to
    // writeConfig.
    val libreConfig get() = "\"provider\":\"LIBRE_TRANSLATE\",\"libreTranslateUrl\":\"$url\""

    override fun close() = server.stop(0)
}

/**
 * Each expected line must appear somewhere in the output, whole, in any order and among any other
 * lines.
 */
fun assertShows(output: List<String>, vararg lines: String) = lines.forEach {
    assertTrue(it in output, "missing \"$it\" in:\n" + output.joinToString("\n"))
}

/**
 * This checks substrings, so a part is rejected if it appears anywhere inside any printed line.
 */
fun assertLacks(output: List<String>, vararg parts: String) = parts.forEach { part ->
    assertTrue(output.none { part in it }, "unexpected \"$part\" in:\n" + output.joinToString("\n"))
}
