/*
 * Wraps the AliasResult entries read from the JSON results key; the list stays null when that key
 * is absent.
 */
package com.lordedex.platform.model.api;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class AliasQueryResponse {
    @Expose
    private ArrayList<AliasResult> results;

    public ArrayList<AliasResult> getResults() {
        return results;
    }

    public void setResults(ArrayList<AliasResult> results) {
        this.results = results;
    }

}
