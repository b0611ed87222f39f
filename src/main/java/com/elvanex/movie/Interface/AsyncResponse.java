/*
 * Receives the end of a background load, with the state it reports as loading.
 */
package com.elvanex.movie.Interface;

public interface AsyncResponse {
    void onFinish(boolean loading);
}
