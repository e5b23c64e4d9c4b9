/*
 * A list adapter that shows Item objects as TextViews with the icon on the left, and can sort them
 * with a Collator. The constructor inflates the layout once to check that its root is a TextView
 * and to keep its default background for enabled rows. getView inflates or recycles one TextView
 * per row. addItem, insertItem and sort change the caller's list in place and notify observers.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple adapter that fills a TextView with static content.
 */
public class TextIconAdapter<T extends TextIconAdapter.Item> extends BaseAdapter implements Comparator<T> {
    private final int mTextViewResourceId;
    private final List<T> mItems;
    private final LayoutInflater mInflater;
    /**
     * Starts true and only ever turns false, when a disabled item is present or added. No method
     * sets it back to true.
     */
    private boolean mAllItemsEnabled = true;
    private Collator mCollator = Collator.getInstance();
    private Drawable mDisabledBackground;
    private Drawable mEnabledBackground;

    public TextIconAdapter(Context context, int textViewResourceId) {
        this(context, textViewResourceId, new ArrayList<T>());
    }
    
    public TextIconAdapter(Context context, int textViewResourceId, List<T> items) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = items;
        mTextViewResourceId = textViewResourceId;
        for (Item item : mItems) {
            if (!item.isEnabled()) {
                mAllItemsEnabled = false;
                break;
            }
        }
        try {
            // Inflated without a parent only to read the layout's background. A root that is not a
            // TextView fails here rather than later in getView.
            final TextView text = (TextView)mInflater.inflate(mTextViewResourceId, null, false);
            mEnabledBackground = text.getBackground();

        } catch (ClassCastException e) {
            throw new IllegalStateException("StaticArrayAdapter requires a TextView resource Id", e);
        }
    }

    public void addItem(T item) {
        mItems.add(item);
        if (!item.isEnabled()) mAllItemsEnabled = false;
        notifyDataSetChanged();
    }

    public boolean areAllItemsEnabled() {
        return mAllItemsEnabled;
    }

    /**
     * Null items sort first and null texts compare as empty. Otherwise ordering follows the
     * default-locale Collator, so "apple" comes before "Banana" even though 'B' precedes 'a' in
     * plain string order.
     */
    @Override
    public int compare(T a, T b) {
        int rc = 0;
        if (a != b) {
            if (a == null) {
                rc = -1;
            } else if (b == null) {
                rc = 1;
            } else {
                CharSequence aText = a.getText();
                CharSequence bText = b.getText();
                if (aText == null) aText = "";
                if (bText == null) bText = "";
                rc = mCollator.compare(aText.toString(), bText.toString());
            }
        }
        return rc;
    }

    public int getCount() {
        return mItems.size();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        // The position is passed through so an item may derive its id from it.
        return getItem(position).getId(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        if (convertView == null) {
            // A view is inflated only when none is recycled. A recycled view is reused and fully
            // overwritten below.
            convertView = mInflater.inflate(mTextViewResourceId, parent, false);
        }
        TextView text = (TextView)convertView;
        text.setText(item.getText());
        text.setCompoundDrawablesWithIntrinsicBounds(item.getImage(), null, null, null);
        // The background is set on every row, so a recycled view never keeps the previous item's
        // enabled state.
        text.setBackgroundDrawable(item.isEnabled() ? mEnabledBackground : mDisabledBackground);
        return convertView;
    }

    public void insertItem(T item, int position) {
        mItems.add(position, item);
        if (!item.isEnabled()) mAllItemsEnabled = false;
        notifyDataSetChanged();
    }

    public boolean isEnabled(int position) {
        return mItems.get(position).isEnabled();
    }
    
    public void sort() {
        Collections.sort(mItems, this);
        notifyDataSetChanged();
    }

    public interface Item {
        long getId(int position);

        Drawable getImage();

        CharSequence getText();

        boolean isEnabled();
    }
}
