package com.elvanex.movie.Proto;

/**
 * The backend's letter shift: decrypt moves each Latin letter back by the key, keeping its case;
 * digits and every other character stay as they are.
 */
public class Caesar {
    public static String decrypt(String text, int key) {
        if (text == null) return null;
        int shift = ((key % 26) + 26) % 26;
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= 'a' && c <= 'z') out.append((char) ('a' + (c - 'a' - shift + 26) % 26));
            else if (c >= 'A' && c <= 'Z') out.append((char) ('A' + (c - 'A' - shift + 26) % 26));
            else out.append(c);
        }
        return out.toString();
    }
}
