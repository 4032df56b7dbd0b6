/*
 * A closed set of destinations in which only Editor carries data, a note id, so two Editor values
 * compare equal when their ids match.
 */
package com.example.viewmodel

sealed class Screen {
    object Main : Screen()
    data class Editor(val noteId: Long) : Screen()
    object Settings : Screen()
    object Themes : Screen()
    object Trash : Screen()
    object PremiumModal : Screen()
}
