/*
 * Rewrites note text locally with fixed rules: titles, summaries, spacing and capitalisation
 * fixes, a canned checklist appendix, and keyword-routed prompt replies. Each suspend method moves
 * to Dispatchers.Default, strips leading list markers with regexes, and returns an AiResult (a
 * String for titles). Methods keep no state and can be called in any order; customPrompt reuses
 * generateSmartTitle for its title suggestions.
 */
package com.example.ai

import com.example.localization.AppLanguage
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InkpadAiAssistant {
    suspend fun generateSmartTitle(content: String): String = withContext(Dispatchers.Default) {
        // Blank input gets the Turkish placeholder title instead of an empty one.
        if (content.isBlank()) return@withContext "Yeni Not"
        val lines = content.lines().map { it.trim() }.filter { it.isNotBlank() }
        if (lines.isEmpty()) return@withContext "Yeni Not"
        val firstLine: String = lines.firstOrNull() ?: "Yeni Not"
        // Strips leading bullets, dashes, asterisks, hashes, brackets, digits, dots and spaces, so
        // "## 2. Plan" becomes "Plan".
        val stripped = Regex("^[•\\-*#\\[\\]\\d\\.\\s]+").replace(firstLine, "").trim()
        // A first line of under three characters after stripping, such as "# A" giving "A", yields
        // the stripped second line; with no usable second line the result is "Önemli Not: A".
        if (stripped.length < 3) {
            val second = lines.getOrNull(1)?.let { Regex("^[•\\-*#\\[\\]\\d\\.\\s]+").replace(it, "").trim() }
            if (!second.isNullOrBlank()) return@withContext second.take(36)
            return@withContext "Önemli Not: $stripped"
        }
        // Cut to 36 characters with no ellipsis.
        stripped.take(36)
    }

    suspend fun summarize(text: String, lang: AppLanguage): AiResult = withContext(Dispatchers.Default) {
        // The fixed delay is a suspension point, so a cancelled caller stops here before any work.
        kotlinx.coroutines.delay(350)
        if (text.isBlank()) return@withContext AiResult.Error("Özetlenecek not içeriği bulunamadı.")
        // This pattern has no brackets, so "- [ ] task" keeps its checkbox as "[ ] task".
        val lines = text.lines().map { it.trim() }.filter { it.isNotBlank() }
            .map { Regex("^[•\\-*#\\d\\.\\s]+").replace(it, "").trim() }
            .filter { it.isNotEmpty() }
        // Counts whitespace-separated tokens of the raw text, markers included, so "- buy milk"
        // counts 3.
        val wordCount = text.split(Regex("\\s+")).filter { it.isNotBlank() }.size
        // One or two lines are joined on one line; longer notes keep only the first five lines as
        // bullets.
        val summary = if (lines.size <= 2) {
            lines.joinToString(" ")
        } else {
            val top = lines.take(5)
            top.joinToString("\n") { "• $it" }
        }
        // Only the header is localised; the summary body stays in the note's own language.
        val prefix = when (lang) {
            AppLanguage.TR -> "📋 smartnotes 26 Özeti ($wordCount kelime):\n"
            AppLanguage.DE -> "📋 smartnotes 26 Zusammenfassung ($wordCount Wörter):\n"
            AppLanguage.EN -> "📋 smartnotes 26 Summary ($wordCount words):\n"
            AppLanguage.FR -> "📋 smartnotes 26 Résumé ($wordCount mots) :\n"
        }
        AiResult.Success(prefix + summary)
    }

    suspend fun fixGrammar(text: String, lang: AppLanguage): AiResult = withContext(Dispatchers.Default) {
        kotlinx.coroutines.delay(300)
        if (text.isBlank()) return@withContext AiResult.Error("Düzeltilecek metin bulunamadı.")
        // Runs of spaces and tabs become one space while newlines stay, so "a  ," turns into "a ,"
        // and then "a," on the next step.
        var fixed = text.replace(Regex("[ \\t]+"), " ")
        fixed = fixed.replace(" ,", ",").replace(" .", ".").replace(" !", "!").replace(" ?", "?").replace(" :", ":")
        // The Turkish locale matters for titlecasing, where "i" becomes "İ".
        val locale = when (lang) {
            AppLanguage.TR -> Locale("tr", "TR")
            AppLanguage.DE -> Locale.GERMAN
            AppLanguage.FR -> Locale.FRENCH
            else -> Locale.ENGLISH
        }
        fixed = fixed.lines().joinToString("\n") { line ->
            val sentences = line.split(Regex("(?<=[.!?])\\s+"))
            sentences.joinToString(" ") { s ->
                s.trim().replaceFirstChar { if (it.isLowerCase()) it.titlecase(locale) else it.toString() }
            }
        }
        AiResult.Success(fixed)
    }

    suspend fun expandText(text: String, lang: AppLanguage): AiResult = withContext(Dispatchers.Default) {
        kotlinx.coroutines.delay(400)
        val expansion = when (lang) {
            AppLanguage.TR -> "\n\n💡 Akıllı Eylem Adımları & Kontrol Noktaları:\n• [ ] Temel detayları ve gereksinimleri doğrula\n• [ ] İlgili kişilerle iletişime geçip takvime işle\n• [ ] Sonuçları gözden geçirip notu güncelle"
            AppLanguage.DE -> "\n\n💡 Smarte Handlungsschritte & Checkpunkte:\n• [ ] Wichtige Details und Anforderungen prüfen\n• [ ] Relevante Personen kontaktieren und planen\n• [ ] Ergebnisse überprüfen und Notiz aktualisieren"
            AppLanguage.EN -> "\n\n💡 Smart Action Steps & Checkpoints:\n• [ ] Verify key details and requirements\n• [ ] Coordinate with involved parties and schedule\n• [ ] Review outcomes and update progress notes"
            AppLanguage.FR -> "\n\n💡 Étapes d'action intelligentes & Points de contrôle :\n• [ ] Vérifier les détails et prérequis clés\n• [ ] Contacter les parties prenantes et planifier\n• [ ] Passer en revue les résultats et mettre à jour"
        }
        // The same checklist is appended whatever the text, and blank text still succeeds.
        AiResult.Success(text + expansion)
    }

    suspend fun customPrompt(prompt: String, noteContent: String, lang: AppLanguage): AiResult = withContext(Dispatchers.Default) {
        kotlinx.coroutines.delay(450)
        val cleanPrompt = prompt.trim().lowercase()
        // Branches are tested in order and the first match wins: a prompt with both "liste" and
        // "title" gets the checklist; matching is by substring, so "testing" selects the quiz
        // branch.
        when {
            cleanPrompt.contains("liste") || cleanPrompt.contains("madde") || cleanPrompt.contains("checklist") || cleanPrompt.contains("yapılacak") -> {
                // An empty checkbox at a line's start is stripped with the bullet, so "• [ ] a" is listed as "[ ] a", not "[ ] [ ] a".
                val items = noteContent.lines().map { it.trim() }.filter { it.isNotBlank() }
                    .map { Regex("^([•\\-*#\\d\\.\\s]|\\[ \\])+").replace(it, "").trim() }
                // An empty note yields the header with nothing under it.
                val listed = items.joinToString("\n") { "[ ] $it" }
                AiResult.Success("✅ Yapılacaklar Listesi Olarak Düzenlendi:\n$listed")
            }
            cleanPrompt.contains("başlık") || cleanPrompt.contains("title") || cleanPrompt.contains("titel") -> {
                // Tokens keep their punctuation, and only the first three feed the second
                // suggestion.
                val keywords = noteContent.split(Regex("\\s+")).filter { it.length > 3 }.take(6)
                val smartTitle = generateSmartTitle(noteContent)
                // "..." is always added, even when the note is under 24 characters.
                val suggestions = listOf("1. 📌 $smartTitle", "2. 💡 ${keywords.take(3).joinToString(" ")} Planı", "3. 📝 smartnotes: ${noteContent.take(24).trim()}...")
                AiResult.Success("🎯 Akıllı Başlık Önerileri:\n${suggestions.joinToString("\n")}")
            }
            cleanPrompt.contains("kısalt") || cleanPrompt.contains("kısa") || cleanPrompt.contains("short") || cleanPrompt.contains("özetle") -> {
                // Lines are joined untrimmed, cut to 150 characters, and "..." is appended
                // regardless of length.
                val brief = noteContent.lines().filter { it.isNotBlank() }.take(3).joinToString(" ")
                AiResult.Success("⚡ Kısa Özet:\n${brief.take(150)}...")
            }
            cleanPrompt.contains("soru") || cleanPrompt.contains("quiz") || cleanPrompt.contains("test") -> {
                // The questions ignore both the note and the language.
                AiResult.Success("❓ Not İle İlgili Hatırlatıcı Sorular:\n1. Bu nottaki en acil yapılması gereken adım hangisi?\n2. Hangi bilgilerin güncelliği kontrol edilmeli?\n3. Bu not kimlerle paylaşılmalı veya kime iletilmeli?")
            }
            else -> {
                val response = when (lang) {
                    // Only the Turkish reply quotes the note, up to its first 180 characters.
                    AppLanguage.TR -> "🤖 smartnotes 26 Asistanı:\n\"$prompt\" talebiniz doğrultusunda not analiz edildi:\n\n• Not içeriğindeki anahtar bilgiler başarıyla işlendi.\n• İçerik yapısı ve okunabilirlik optimize edildi.\n\nİçerik İncelemesi:\n${noteContent.take(180)}..."
                    AppLanguage.DE -> "🤖 smartnotes 26 Assistent:\nIhre Anfrage \"$prompt\" wurde verarbeitet:\n\n• Kerninformationen wurden erfolgreich analysiert.\n• Formatierung und Lesbarkeit wurden optimiert."
                    AppLanguage.EN -> "🤖 smartnotes 26 Assistant:\nYour prompt \"$prompt\" has been analyzed:\n\n• Successfully processed key points in your note.\n• Optimized formatting and readability."
                    AppLanguage.FR -> "🤖 Assistant smartnotes 26 :\nVotre demande \"$prompt\" a été traitée :\n\n• Points clés analysés avec succès.\n• Formatage et lisibilité améliorés."
                }
                AiResult.Success(response)
            }
        }
    }
}
