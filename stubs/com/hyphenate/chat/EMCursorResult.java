// Part of the Hyphenate chat SDK stand-in: one page of a listing.
package com.hyphenate.chat;

import java.util.List;

public class EMCursorResult<T> {
    private final List<T> mData;
    private final String mCursor;

    EMCursorResult(List<T> data, String cursor) {
        mData = data;
        mCursor = cursor;
    }

    public List<T> getData() {
        return mData;
    }

    public String getCursor() {
        return mCursor;
    }
}
