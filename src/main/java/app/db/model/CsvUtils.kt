package app.db.model

import android.text.TextUtils

// Small set of utilities for handling of CSV-formatted strings.

/**
 * Returns the specified token from a list of tokens back from a CSV-formatted string parse, as long
 * as that token is exactly present and non-empty. This is useful for parsing CSV-formatted data where
 * some fields may be present with null or empty values instead of being excluded entirely from the data.
 */
fun getNonEmptyToken(tokens: Array<String>, index: Int): String? =
    if (index < tokens.size && !TextUtils.isEmpty(tokens[index]) && "null" != tokens[index]) tokens[index]
    else null

fun isMissing(token: String): Boolean {
    return TextUtils.isEmpty(token) || "null" == token
}
