/*
 * Fills each home-screen widget instance with three buttons. Each button opens HomeActivity with
 * its own action: run a file, send a file, or share. For each widget id, a new RemoteViews is
 * built, three PendingIntents are attached to the button views, and the result is pushed to the
 * widget manager. Each update replaces whatever layout that widget showed before.
 */
package com.ixberen.mobile.android.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ixberen.mobile.android.HomeActivity;
import com.ixberen.mobile.android.QuickActions;
import com.ixberen.mobile.android.R;

public class IxberenMainWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ixberen_main_app_widget);
            Intent intent = new Intent(context, HomeActivity.class);
            // Adding the widget id to the data URI makes each widget's intents differ, so requests
            // with the same code and flags do not share one PendingIntent.
            intent.setData(ContentUris.withAppendedId(Uri.EMPTY, appWidgetId));
            intent.setAction(QuickActions.EXECUTE_FILE);
            // CLEAR_TOP reuses a HomeActivity already in the task and closes activities above it;
            // NO_HISTORY drops it from the back stack once the user leaves.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
            // With flags 0, an existing PendingIntent for an equal intent is returned unchanged
            // rather than created again.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */,
                    intent, 0 /* no flags */);
            views.setOnClickPendingIntent(R.id.widgetOpenFile, pendingIntent);
            
            intent = new Intent(context, HomeActivity.class);
            intent.setData(ContentUris.withAppendedId(Uri.EMPTY, appWidgetId));
            intent.setAction(QuickActions.SEND_FILE);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
            pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */,
                    intent, 0 /* no flags */);
            views.setOnClickPendingIntent(R.id.widgetSmsFile, pendingIntent);
            
            intent = new Intent(context, HomeActivity.class);
            intent.setData(ContentUris.withAppendedId(Uri.EMPTY, appWidgetId));
            intent.setAction(QuickActions.SHARE);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
            pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */,
                    intent, 0 /* no flags */);
            views.setOnClickPendingIntent(R.id.widgetDeviceSharing, pendingIntent);
            
            // Sends the finished views to the host for this widget id, replacing its previous
            // layout.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }


}
