/*
 * Holds the callback through which a list reports a tapped item's position.
 */
package com.elvanex.movie.Utils;

public class ViewHolderUtil {
    public interface SetOnClickListener {
        void onItemClick(int position);
    }
}
