package dorlaren.parley.translation.providers

import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * The HTTP client every provider shares. Each request carries its provider's timeout.
 */
internal object ProviderHttp {
    private val client: HttpClient = HttpClient.newHttpClient()

    /**
     * Returns the body of a 2xx answer, or null for any other status. A status in [rateLimitStatuses]
     * throws RateLimitException instead.
     */
    fun send(request: HttpRequest, rateLimitStatuses: Set<Int> = setOf(429)): String? {
        val response = client.send(request, HttpResponse.BodyHandlers.ofString())
        val status = response.statusCode()
        if (status in rateLimitStatuses) throw TranslationProvider.RateLimitException("HTTP $status from ${request.uri().host}")
        return if (status in 200..299) response.body() else null
    }

    fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8)

    fun form(vararg fields: Pair<String, String>): HttpRequest.BodyPublisher =
        HttpRequest.BodyPublishers.ofString(fields.joinToString("&") { (name, value) -> "$name=${encode(value)}" })
}
