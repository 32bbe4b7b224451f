/*
 * Wraps a search place reply; the matching places sit inside result.
 */
package com.prineria.calljack.api.socketresponses;

import java.io.Serializable;

public class SearchPlaceResponse implements Serializable {
    SearchPlaceResult result;

    public SearchPlaceResult getResult() {
        return result;
    }
}
