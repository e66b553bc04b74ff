/*
 * Holds the table of language codes and English names that the providers translate into, plus two
 * lookups over it. canonicalCode turns free input into the table's own spelling of a code, and
 * search returns the entries matching a filter. Both scan ALL from front to back. So the list's
 * order is the order search reports results in, and it decides which entry wins when more than one
 * could match.
 */
package dorlaren.parley.translation

object Languages {

    /** Code and English name of each language the providers translate into. */
    val ALL: List<Pair<String, String>> = listOf(
        "af" to "Afrikaans", "sq" to "Albanian", "am" to "Amharic", "ar" to "Arabic", "hy" to "Armenian",
        "az" to "Azerbaijani", "eu" to "Basque", "be" to "Belarusian", "bn" to "Bengali", "bs" to "Bosnian",
        "bg" to "Bulgarian", "ca" to "Catalan", "ceb" to "Cebuano", "ny" to "Chichewa",
        "zh-CN" to "Chinese (Simplified)", "zh-TW" to "Chinese (Traditional)", "co" to "Corsican",
        "hr" to "Croatian", "cs" to "Czech", "da" to "Danish", "nl" to "Dutch", "en" to "English",
        "eo" to "Esperanto", "et" to "Estonian", "tl" to "Filipino", "fi" to "Finnish", "fr" to "French",
        "fy" to "Frisian", "gl" to "Galician", "ka" to "Georgian", "de" to "German", "el" to "Greek",
        "gu" to "Gujarati", "ht" to "Haitian Creole", "ha" to "Hausa", "haw" to "Hawaiian", "he" to "Hebrew",
        "hi" to "Hindi", "hmn" to "Hmong", "hu" to "Hungarian", "is" to "Icelandic", "ig" to "Igbo",
        "id" to "Indonesian", "ga" to "Irish", "it" to "Italian", "ja" to "Japanese", "jw" to "Javanese",
        "kn" to "Kannada", "kk" to "Kazakh", "km" to "Khmer", "rw" to "Kinyarwanda", "ko" to "Korean",
        "ku" to "Kurdish", "ky" to "Kyrgyz", "lo" to "Lao", "la" to "Latin", "lv" to "Latvian",
        "lt" to "Lithuanian", "lb" to "Luxembourgish", "mk" to "Macedonian", "mg" to "Malagasy",
        "ms" to "Malay", "ml" to "Malayalam", "mt" to "Maltese", "mi" to "Maori", "mr" to "Marathi",
        "mn" to "Mongolian", "my" to "Myanmar (Burmese)", "ne" to "Nepali", "no" to "Norwegian",
        "or" to "Odia", "ps" to "Pashto", "fa" to "Persian", "pl" to "Polish", "pt" to "Portuguese",
        "pa" to "Punjabi", "ro" to "Romanian", "ru" to "Russian", "sm" to "Samoan", "gd" to "Scots Gaelic",
        "sr" to "Serbian", "st" to "Sesotho", "sn" to "Shona", "sd" to "Sindhi", "si" to "Sinhala",
        "sk" to "Slovak", "sl" to "Slovenian", "so" to "Somali", "es" to "Spanish", "su" to "Sundanese",
        "sw" to "Swahili", "sv" to "Swedish", "tg" to "Tajik", "ta" to "Tamil", "tt" to "Tatar",
        "te" to "Telugu", "th" to "Thai", "tr" to "Turkish", "tk" to "Turkmen", "uk" to "Ukrainian",
        "ur" to "Urdu", "ug" to "Uyghur", "uz" to "Uzbek", "vi" to "Vietnamese", "cy" to "Welsh",
        "xh" to "Xhosa", "yi" to "Yiddish", "yo" to "Yoruba", "zu" to "Zulu"
    )

    /**
     * The code as listed in ALL for a code or an English name in any case, reading "_" as "-", so
     * "ZH_cn" and "chinese (simplified)" both give "zh-CN". Null when the language is unknown.
     */
    fun canonicalCode(input: String): String? {
        // Only underscores are rewritten and only the ends are trimmed. So "zh_cn" gives "zh-CN",
        // but "zh cn" with an inner space matches nothing.
        val wanted = input.trim().replace('_', '-')
        // Matching is exact apart from case, and the first hit wins. So "germ" gives null here,
        // even though search("germ") finds German.
        return ALL.firstOrNull { (code, name) ->
            code.equals(wanted, ignoreCase = true) || name.equals(wanted, ignoreCase = true)
        }?.first
    }

    /** All languages for a blank filter, else those whose code or name contains it, ignoring case. */
    fun search(filter: String): List<Pair<String, String>> {
        // Trimming first makes a filter of only spaces count as blank, so it returns the whole
        // list.
        val wanted = filter.trim()
        if (wanted.isEmpty()) return ALL
        // This is a substring test on either column, and results keep the order of ALL. For
        // example, "GER" matches only German by name, and no code contains it, so there is one
        // result.
        return ALL.filter { (code, name) ->
            code.contains(wanted, ignoreCase = true) || name.contains(wanted, ignoreCase = true)
        }
    }
}
