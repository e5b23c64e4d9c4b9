package com.sec.android.app.twlauncher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashMap;

/**
 * A list of apps shown as MenuItemViews (icon and title), each tagged with its ApplicationInfo.
 */
public class ApplicationsAdapter extends ArrayAdapter<ApplicationInfo> {

    public ApplicationsAdapter(Context context) {
        super(context, 0);
    }

    /** Every item of the adapter mapped to itself, for membership tests. */
    static HashMap<ApplicationInfo, Object> toMap(ArrayAdapter<ApplicationInfo> adapter) {
        HashMap<ApplicationInfo, Object> map = new HashMap<ApplicationInfo, Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ApplicationInfo info = adapter.getItem(i);
            map.put(info, info);
        }
        return map;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemView view = convertView instanceof MenuItemView ? (MenuItemView) convertView
                : new MenuItemView(getContext());
        view.setTag(getItem(position));
        view.forceReload();
        return view;
    }
}
