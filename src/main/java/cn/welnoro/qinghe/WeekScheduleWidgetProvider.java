package cn.welnoro.qinghe;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import app.widget.WidgetHelper;

public class WeekScheduleWidgetProvider extends AppWidgetProvider {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first so standard widget broadcasts still reach onUpdate. Time-change
        // broadcasts also refresh every widget.
        super.onReceive(context, intent);
        if (WidgetHelper.isTimeChangeAction(intent)) {
            WidgetHelper.refreshAllWidgets(context);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHelper.updateWeekScheduleWidget(context, appWidgetManager, appWidgetIds);
    }
}
