/*
 * Receives a list of results typed only as Object, together with the boolean flag more.
 */
package com.elvanex.movie.Interface;

import java.util.ArrayList;

public interface VolleyCallback {
    void onResponse(ArrayList<Object> result, boolean more);
}
