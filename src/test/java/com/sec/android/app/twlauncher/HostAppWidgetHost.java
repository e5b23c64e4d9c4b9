/*
 * Makes Robolectric's AppWidgetHost.createView get its view from the real host's onCreateView, so
 * a launcher's host subclass gets its own view type in tests. The view is then bound to the widget
 * id and provider before it is returned.
 */
package com.sec.android.app.twlauncher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host fix for Robolectric: its AppWidgetHost.createView makes a plain AppWidgetHostView where a
 * device takes the view from the host's onCreateView, which launchers override.
 */
@Implements(AppWidgetHost.class)
public class HostAppWidgetHost extends ShadowAppWidgetHost {
    /**
     * The AppWidgetHost instance behind this shadow, injected by Robolectric; it receives the
     * reflective onCreateView call.
     */
    @RealObject
    private AppWidgetHost mHost;

    @Implementation
    @Override
    protected AppWidgetHostView createView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        // onCreateView is protected, so it is reached by reflection; calling it on mHost
        // dispatches to any subclass override.
        AppWidgetHostView view = ReflectionHelpers.callInstanceMethod(AppWidgetHost.class, mHost, "onCreateView",
                ClassParameter.from(Context.class, context), ClassParameter.from(int.class, appWidgetId),
                ClassParameter.from(AppWidgetProviderInfo.class, appWidget));
        // The view from onCreateView is not yet bound, so setAppWidget ties it to the id and
        // provider.
        view.setAppWidget(appWidgetId, appWidget);
        return view;
    }
}
