package app.mcut.generated

/** The languages the app is translated into (res/xml/locales_config.xml): each with its
 *  BCP 47 code and its name in that language. */
object AppLanguages {
    data class Language(val code: String, val name: String)

    val all: List<Language> = listOf(
        Language("en", "English"),
    )
}
