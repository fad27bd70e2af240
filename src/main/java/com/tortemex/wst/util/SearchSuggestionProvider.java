/*
 * Stores recent search queries for suggestions. The query-only mode keeps no second description
 * line, and AUTHORITY must match where the provider is declared.
 */
package com.tortemex.wst.util;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.tortemex.wst.SuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
