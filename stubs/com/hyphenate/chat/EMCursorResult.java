// Part of the Hyphenate chat SDK stand-in: one page of a listing.
package com.hyphenate.chat;

import java.util.List;

public class EMCursorResult<T> {
    private final List<T> mData;

    EMCursorResult(List<T> data) {
        mData = data;
    }

    public List<T> getData() {
        return mData;
    }
}
