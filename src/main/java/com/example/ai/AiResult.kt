package com.example.ai

/** What an assistant call gives: the text, or why there is none. */
sealed class AiResult {
    data class Success(val text: String) : AiResult()
    data class Error(val message: String) : AiResult()
}
