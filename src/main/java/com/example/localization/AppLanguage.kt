/*
 * Defines four languages, each with a short code, native display name and flag emoji.
 */
package com.example.localization

enum class AppLanguage(val code: String, val displayName: String, val flag: String) {
    TR("tr", "Türkçe", "🇹🇷"),
    DE("de", "Deutsch", "🇩🇪"),
    EN("en", "English", "🇺🇸"),
    FR("fr", "Français", "🇫🇷")
}
