package com.example.data.model

import org.json.JSONArray
import org.json.JSONObject

/** Stores a checklist as a JSON array of {id, text, isChecked} objects. */
object ChecklistJsonConverter {
    fun toJson(items: List<ChecklistItem>): String = JSONArray(items.map {
        JSONObject().put("id", it.id).put("text", it.text).put("isChecked", it.isChecked)
    }).toString()

    /** Null, blank or broken JSON gives an empty list. */
    fun parseJson(json: String?): List<ChecklistItem> {
        if (json.isNullOrBlank()) return emptyList()
        return try {
            val array = JSONArray(json)
            (0 until array.length()).map { i ->
                val item = array.getJSONObject(i)
                ChecklistItem(item.getString("id"), item.getString("text"), item.optBoolean("isChecked"))
            }
        } catch (e: org.json.JSONException) {
            emptyList()
        }
    }
}
