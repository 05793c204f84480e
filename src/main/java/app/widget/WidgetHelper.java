/*
 * Renders three schedule home-screen widgets (next course, today, week) from ScheduleStore data
 * and a theme read from preferences, then pushes them through AppWidgetManager. Each updater loads
 * the store and theme once, builds identical RemoteViews for every instance id, and attaches a
 * PendingIntent that opens MainActivity on the schedule view. updateProviderWidgets chooses an
 * updater by provider class, and refreshAllWidgets calls it for all three. The same class also
 * raises the window's refresh rate to the highest available at the current resolution. Academic
 * reminders are stored as a JSON plan in private preferences and scheduled as wake-up alarms, and
 * the next sync reads the stored plan back to cancel earlier alarms.
 */
package app.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import cn.ralbevia.qinghe.R;
import cn.welnoro.qinghe.AcademicReminderReceiver;
import cn.welnoro.qinghe.MainActivity;
import cn.welnoro.qinghe.NextCourseWidgetProvider;
import cn.welnoro.qinghe.TodayScheduleWidgetProvider;
import cn.welnoro.qinghe.WeekScheduleWidgetProvider;

import com.getcapacitor.JSArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 课表小部件的渲染与刷新、显示刷新率设置，以及学业提醒的闹钟调度。
 */
public abstract class WidgetHelper {

	/* ------------------------------------------------------------------
	 * 主题颜色：从 "campusflow" 偏好读取主色、表面色与深色模式，
	 * 解析失败时回退到默认颜色。
	 * ------------------------------------------------------------------ */
	public static WidgetTheme loadWidgetTheme(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("campusflow", Context.MODE_PRIVATE);
		boolean isDark = preferences.getBoolean("splashDark", false);
		String primaryHex = preferences.getString("splashPrimary", "#1E684D");
		// The surface default depends on splashDark, so a missing splashSurface falls back to the
		// dark or light default that matches the mode.
		String surfaceHex = preferences.getString("splashSurface", isDark ? "#121C18" : "#F8FAF9");
		int colorPrimary;

		try {
			// Color.parseColor throws IllegalArgumentException on text it cannot parse, so a bad
			// stored value falls back to the default instead of failing the widget update.
			colorPrimary = Color.parseColor(primaryHex != null ? primaryHex : "#1E684D");
		} catch (IllegalArgumentException e) {
			colorPrimary = Color.parseColor("#1E684D");
		}

		int colorSurface;

		try {
			colorSurface = Color.parseColor(surfaceHex != null ? surfaceHex : (isDark ? "#121C18" : "#F8FAF9"));
		} catch (IllegalArgumentException e) {
			colorSurface = Color.parseColor(isDark ? "#121C18" : "#F8FAF9");
		}

		return new WidgetTheme(colorPrimary, colorSurface, isDark);
	}

	/* 颜色名称。 */
	public static final String[] launcherThemes = {
		"Green", "Lime", "Yellow", "Orange", "Red", "Pink",
		"Purple", "Indigo", "Blue", "Cyan", "Teal", "Slate"
	};

	/* 在与当前分辨率相同的显示模式中选用最高刷新率。 */
	public static void applyMaxRefreshRate(compat.CompatActivity activity) {
		Display display;

		// Activity.getDisplay exists from API 30 (R), and older releases use the WindowManager
		// default display.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			display = activity.getDisplay();
		} else {
			display = activity.getWindowManager().getDefaultDisplay();
		}

		if (display == null) {
			return;
		}

		Display.Mode currentMode = display.getMode();
		// Starting from the current mode's rate means the chosen rate is never lower than the one
		// already in use.
		float maxRefreshRate = currentMode.getRefreshRate();

		for (Display.Mode mode : display.getSupportedModes()) {
			// Only modes with the current physical size count. For example, with current
			// 1080x2400@60 and supported 60, 90 and 120 Hz at that size, the result is 120, while
			// a 120 Hz mode at another resolution is ignored.
			if (
				mode.getPhysicalWidth() == currentMode.getPhysicalWidth() &&
				mode.getPhysicalHeight() == currentMode.getPhysicalHeight() &&
				mode.getRefreshRate() > maxRefreshRate
			) {
				maxRefreshRate = mode.getRefreshRate();
			}
		}

		WindowManager.LayoutParams params = activity.getWindow().getAttributes();

		// When the preferred rate already matches within 0.01 Hz, setAttributes is skipped, so
		// repeated calls do not re-apply unchanged window attributes.
		if (Math.abs(params.preferredRefreshRate - maxRefreshRate) < 0.01f) {
			return;
		}

		// preferredRefreshRate is only a preference, and the system may still pick another rate.
		params.preferredRefreshRate = maxRefreshRate;
		activity.getWindow().setAttributes(params);
	}

	/* ------------------------------------------------------------------
	 * 下一节课：在今天起 21 天内查找尚未结束的第一节课，找不到时显示空态提示。
	 * ------------------------------------------------------------------ */
	public static void updateNextCourseWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		ScheduleStore store = ScheduleStore.load(context);
		WidgetTheme theme = loadWidgetTheme(context);
		int textMuted = theme.mutedColor;
		int accent = theme.accentColor;
		Calendar now = Calendar.getInstance();
		ScheduledCourse upcoming = null;

		// Only mode 3 holds course data. Other modes skip the search, leave upcoming null and show
		// a prompt later.
		if (store.mode == 3) {
			// Minutes since midnight. For example, 14:30 gives 870.
			int currentMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);

			// Offsets 0 through 21 inclusive, so 22 calendar days starting today are scanned.
			for (int offset = 0; offset <= 21; offset += 1) {
				Calendar date = ScheduleStore.startOfDay(now);
				date.add(Calendar.DAY_OF_MONTH, offset);

				for (ScheduledCourse course : store.coursesOn(date)) {
					// Only today's courses can already be over. At 870, a course ending at 870 is
					// skipped because the test uses <=.
					if (offset == 0 && course.period.endMinute <= currentMinutes) {
						continue;
					}

					// The first course in coursesOn order that survives the test is taken, and the
					// outer loop then stops.
					upcoming = course;
					break;
				}

				if (upcoming != null) {
					break;
				}
			}
		}

		// The week comes from today rather than from the found course. A value of 0 or below
		// leaves the week label blank.
		int week = store.weekNumber(ScheduleStore.startOfDay(Calendar.getInstance()));

		for (int widgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_next_course);
			applyThemeToViews(views, theme);
			views.setTextColor(R.id.widget_title, accent);
			views.setTextColor(R.id.widget_week, textMuted);
			views.setTextViewText(R.id.widget_week, week > 0 ? "第" + week + "周" : "");

			if (store.mode != 3) {
				// Mode 1 gets the log-in prompt, and every other mode except 3 gets the sync
				// prompt.
				String empty = store.mode == 1
					? "登录青禾后显示课表"
					: "前往青禾同步课表";
				views.setViewVisibility(R.id.widget_content, View.GONE);
				views.setViewVisibility(R.id.widget_empty, View.VISIBLE);
				views.setTextViewText(R.id.widget_empty, empty);
				views.setTextColor(R.id.widget_empty, textMuted);
			} else if (upcoming == null) {
				// This separates an empty course list from courses that exist but have no
				// occurrence in the scanned window.
				String empty = store.courses.isEmpty()
					? "课表中还没有课程"
					: "本学期暂无后续课程";
				views.setViewVisibility(R.id.widget_content, View.GONE);
				views.setViewVisibility(R.id.widget_empty, View.VISIBLE);
				views.setTextViewText(R.id.widget_empty, empty);
				views.setTextColor(R.id.widget_empty, textMuted);
			} else {
				views.setViewVisibility(R.id.widget_content, View.VISIBLE);
				views.setViewVisibility(R.id.widget_empty, View.GONE);
				views.setTextViewText(R.id.widget_course_name, upcoming.course.name);
				String day = ScheduleStore.dayLabel(upcoming.date);
				CoursePeriod period = upcoming.period;
				// Clock times are used only when both start and end are set. Otherwise the period
				// range is shown, for example 第3–5节.
				String periodText = period.startTime.isEmpty() || period.endTime.isEmpty()
					? "第" + formatPeriod(period) + "节"
					: period.startTime + "–" + period.endTime;
				// For today, the loop already guarantees endMinute is after now, so the start
				// check decides "in progress". For example, a 10:00–11:40 class at 10:15 gives
				// 615, which lies in [600, 700).
				if (upcoming.date.get(Calendar.YEAR) == now.get(Calendar.YEAR)
					&& upcoming.date.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
					if (upcoming.period.startMinute <= now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
						&& upcoming.period.endMinute > now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) {
						day = "进行中";
					}
				}
				views.setTextViewText(R.id.widget_course_time, day + (periodText.isEmpty() ? "" : " · " + periodText));
				String location = joinWithDot(upcoming.teacher(), upcoming.getPlaceText());
				views.setTextViewText(R.id.widget_course_location, location.isEmpty()
					? "点击查看课表详情"
					: location);
				/* 课程名用标题色，时间用强调色，地点用弱化色 */
				views.setTextColor(R.id.widget_course_name, theme.titleColor);
				views.setTextColor(R.id.widget_course_time, accent);
				views.setTextColor(R.id.widget_course_location, textMuted);
			}

			// Each widget type uses its own request code (101, 102, 103), so the three click
			// intents stay separate PendingIntents.
			views.setOnClickPendingIntent(R.id.widget_root, buildOpenScheduleIntent(context, 101));
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}

	/* ------------------------------------------------------------------
	 * 按小部件类型刷新该类型的全部实例。
	 * ------------------------------------------------------------------ */
	public static void updateProviderWidgets(Context context, Class<?> providerClass) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ComponentName component = new ComponentName(context, providerClass);
		// An empty id array renders nothing, but the updater still loads the store and theme.
		int[] ids = manager.getAppWidgetIds(component);

		// Any class other than the two named here falls through to the week updater.
		if (providerClass == NextCourseWidgetProvider.class) {
			updateNextCourseWidget(context, manager, ids);
		} else if (providerClass == TodayScheduleWidgetProvider.class) {
			updateTodayScheduleWidget(context, manager, ids);
		} else {
			updateWeekScheduleWidget(context, manager, ids);
		}
	}

	/* 刷新全部三种课表小部件。 */
	public static void refreshAllWidgets(Context context) {
		updateProviderWidgets(context, NextCourseWidgetProvider.class);
		updateProviderWidgets(context, TodayScheduleWidgetProvider.class);
		updateProviderWidgets(context, WeekScheduleWidgetProvider.class);
	}

	/* ------------------------------------------------------------------
	 * 今日课表：日期 + 每节课一行（最多 3 行），无课空态。
	 * ------------------------------------------------------------------ */
	public static void updateTodayScheduleWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		ScheduleStore store = ScheduleStore.load(context);
		WidgetTheme theme = loadWidgetTheme(context);
		int textPrimary = theme.titleColor;
		int accent = theme.accentColor;
		Calendar today = ScheduleStore.startOfDay(Calendar.getInstance());
		// Outside mode 3 the list is empty, so the summary below shows the date instead of a
		// count.
		List<ScheduledCourse> courses = store.mode == 3
			? store.coursesOn(today)
			: new ArrayList<ScheduledCourse>();

		for (int widgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_today_schedule);
			applyThemeToViews(views, theme);
			views.setTextColor(R.id.widget_title, textPrimary);
			views.setTextColor(R.id.widget_summary, accent);
			views.setTextViewText(
				R.id.widget_summary,
				courses.isEmpty()
					? (today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DAY_OF_MONTH) + "日"
					: courses.size() + " 门"
			);
			// addView appends, so rows from the previous render are cleared before new ones are
			// added.
			views.removeAllViews(R.id.widget_course_list);

			if (store.mode != 3) {
				showEmptyMessage(
					views,
					store.mode == 1 ? "登录青禾后显示课表" : "前往青禾同步课表",
					theme,
					R.id.widget_course_list
				);
			} else if (courses.isEmpty()) {
				showEmptyMessage(views, "今天没有课程，放松一下吧", theme, R.id.widget_course_list);
			} else {
				views.setViewVisibility(R.id.widget_course_list, View.VISIBLE);
				views.setViewVisibility(R.id.widget_empty, View.GONE);
				// At most 3 rows are drawn, while the summary still shows the full count. For
				// example, with 5 courses it reads 5 门 over 3 rows.
				int limit = Math.min(3, courses.size());

				for (int index = 0; index < limit; index += 1) {
					ScheduledCourse course = courses.get(index);
					RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_today_course_row);
					row.setInt(R.id.widget_row_root, "setBackgroundResource", theme.isDark
						? R.drawable.widget_row_dark
						: R.drawable.widget_row_light);
					CoursePeriod period = course.period;
					// Without a start time, the time column falls back to the period number.
					String time = period.startTime.isEmpty() ? "第" + formatPeriod(period) + "节" : period.startTime;
					row.setTextViewText(R.id.widget_row_time, time);
					row.setTextViewText(R.id.widget_row_name, course.course.name);
					String meta = joinWithDot(course.teacher(), course.getPlaceText());

					// When there is no teacher or place, the meta line repeats the period range so
					// the row is not blank.
					if (meta.isEmpty()) {
						meta = "第" + formatPeriod(course.period) + "节";
					}

					row.setTextViewText(R.id.widget_row_meta, meta);
					/* 行内文字颜色跟随主题 */
					row.setTextColor(R.id.widget_row_time, accent);
					row.setTextColor(R.id.widget_row_name, textPrimary);
					row.setTextColor(R.id.widget_row_meta, theme.mutedColor);
					// The accent strip takes the theme accent as its background colour.
					row.setInt(R.id.widget_row_accent, "setBackgroundColor", accent);
					views.addView(R.id.widget_course_list, row);
				}
			}

			views.setOnClickPendingIntent(R.id.widget_root, buildOpenScheduleIntent(context, 102));
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}

	/* ------------------------------------------------------------------
	 * 本周课程：周一到周五全部显示，周末仅在有课时显示。
	 * ------------------------------------------------------------------ */
	public static void updateWeekScheduleWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		ScheduleStore store = ScheduleStore.load(context);
		final String semester = store.semesterName;
		// mode is read once, so the day list and every instance use the same value.
		final int mode = store.mode;
		WidgetTheme theme = loadWidgetTheme(context);
		int textMuted = theme.mutedColor;
		int accent = theme.accentColor;
		int textPrimary = theme.titleColor;
		Calendar today = ScheduleStore.startOfDay(Calendar.getInstance());
		Calendar monday = ScheduleStore.startOfDay(today);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d+5)%7 is the number of days back to
		// Monday. Wednesday (4) goes back 2, and Sunday (1) goes back 6.
		monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		// The week is computed from Monday, so every day in the week shows the same number.
		int week = store.weekNumber(monday);
		ArrayList<Calendar> days = new ArrayList<>();

		for (int index = 0; index < 5; index += 1) {
			Calendar day = ScheduleStore.startOfDay(monday);
			day.add(Calendar.DAY_OF_MONTH, index);
			days.add(day);
		}

		// Saturday and Sunday are added only in mode 3 and only when they have courses.
		for (int index = 5; index < 7; index += 1) {
			Calendar day = ScheduleStore.startOfDay(monday);
			day.add(Calendar.DAY_OF_MONTH, index);

			if (mode == 3 && !store.coursesOn(day).isEmpty()) {
				days.add(day);
			}
		}

		for (int widgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_week_schedule);
			applyThemeToViews(views, theme);
			views.setTextColor(R.id.widget_title, textPrimary);
			views.setTextColor(R.id.widget_week, accent);
			views.setTextColor(R.id.widget_semester, textMuted);
			views.setTextViewText(R.id.widget_week, week > 0 ? "第" + week + "周" : "");
			views.setTextViewText(R.id.widget_semester, semester.isEmpty() ? "青禾课表" : semester);
			views.removeAllViews(R.id.widget_week_list);

			if (mode != 3) {
				showEmptyMessage(
					views,
					mode == 1 ? "登录青禾后显示课表" : "前往青禾同步课表",
					theme,
					R.id.widget_week_list
				);
			} else if (week < 1) {
				showEmptyMessage(views, "当前日期不在已同步学期内", theme, R.id.widget_week_list);
			} else {
				views.setViewVisibility(R.id.widget_week_list, View.VISIBLE);
				views.setViewVisibility(R.id.widget_empty, View.GONE);

				for (Calendar date : days) {
					List<ScheduledCourse> courses = store.coursesOn(date);
					RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_week_day_row);
					row.setInt(R.id.widget_row_root, "setBackgroundResource", theme.isDark
						? R.drawable.widget_row_dark
						: R.drawable.widget_row_light);
					row.setTextViewText(R.id.widget_day_label, ScheduleStore.dayLabel(date));
					String body = "暂无课程";

					if (!courses.isEmpty()) {
						ArrayList<String> names = new ArrayList<>();
						// Up to two courses are named per day and the rest are counted. For
						// example, 4 courses give two entries, then "  +2".
						int size = Math.min(2, courses.size());

						for (int index = 0; index < size; index += 1) {
							ScheduledCourse course = courses.get(index);
							names.add(formatPeriod(course.period) + "节 " + course.course.name);
						}

						StringBuilder builder = new StringBuilder();

						for (String courseName : names) {
							if (builder.length() > 0) {
								builder.append("  ·  ");
							}

							builder.append(courseName);
						}

						body = builder.toString();

						if (courses.size() > size) {
							body += "  +" + (courses.size() - size);
						}
					}

					row.setTextViewText(R.id.widget_day_courses, body);
					// Today is recomputed for each row and compared by year and day of year,
					// ignoring time of day.
					Calendar dToday = ScheduleStore.startOfDay(Calendar.getInstance());
					boolean isToday = date.get(Calendar.YEAR) == dToday.get(Calendar.YEAR)
						&& date.get(Calendar.DAY_OF_YEAR) == dToday.get(Calendar.DAY_OF_YEAR);
					row.setTextColor(R.id.widget_day_label, isToday ? accent : textPrimary);
					// Empty days use the muted colour for their placeholder text.
					row.setTextColor(R.id.widget_day_courses, courses.isEmpty() ? textMuted : textPrimary);
					views.addView(R.id.widget_week_list, row);
				}
			}

			views.setOnClickPendingIntent(R.id.widget_root, buildOpenScheduleIntent(context, 103));
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}

	/* ------------------------------------------------------------------
	 * 用 " · " 连接两段文字，任一段为空时只返回另一段。
	 * ------------------------------------------------------------------ */
	public static String joinWithDot(String primary, String secondary) {
		// null is treated like empty. For example, ("", "A101") gives "A101", ("Li", null) gives
		// "Li", and two empty values give "".
		if (primary == null || primary.isEmpty()) {
			return secondary == null ? "" : secondary;
		}

		return secondary == null || secondary.isEmpty() ? primary : primary + " · " + secondary;
	}

	/* ------------------------------------------------------------------
	 * 「打开课表」PendingIntent：点击小部件进入应用内的课表视图，
	 * requestCode 与 action 按小部件类型区分。
	 * ------------------------------------------------------------------ */
	public static PendingIntent buildOpenScheduleIntent(Context context, int requestCode) {
		// The action includes the request code, so the intents differ under Intent equality.
		// FLAG_UPDATE_CURRENT refreshes extras on an existing PendingIntent. CLEAR_TOP with
		// SINGLE_TOP delivers the intent to a running MainActivity instead of stacking a new one.
		return PendingIntent.getActivity(
			context,
			requestCode,
			new Intent(context, MainActivity.class)
				.setAction(context.getPackageName() + ".OPEN_SCHEDULE_WIDGET." + requestCode)
				.putExtra("qingheOpenView", "schedule")
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP),
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
		);
	}

	/* ------------------------------------------------------------------
	 * 空态：隐藏列表，显示提示文字。
	 * ------------------------------------------------------------------ */
	public static void showEmptyMessage(RemoteViews views, String message, WidgetTheme theme, int courseViewId) {
		// courseViewId is the list container of the caller's layout, while widget_empty is an id
		// shared by all three layouts.
		views.setViewVisibility(courseViewId, View.GONE);
		views.setViewVisibility(R.id.widget_empty, View.VISIBLE);
		views.setTextViewText(R.id.widget_empty, message);
		views.setTextColor(R.id.widget_empty, theme.mutedColor);
	}

	/* ------------------------------------------------------------------
	 * 应用主题到 RemoteViews：按深浅色选择背景资源，
	 * API 31+ 再以表面色设置着色。
	 * ------------------------------------------------------------------ */
	public static void applyThemeToViews(RemoteViews views, WidgetTheme theme) {
		/* 根据主题选择背景（浅色 / 深色资源） */
		int bgRes = theme.isDark ? R.drawable.widget_surface_dark : R.drawable.widget_surface_light;
		// The resource is set on every API level. The tint from API 31 (S) onward recolours it
		// with the stored surface colour.
		views.setInt(R.id.widget_root, "setBackgroundResource", bgRes);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			remoteviews.RemoteViewsApi31.setBackgroundTintList(views, ColorStateList.valueOf(theme.surfaceColor));
		}
	}

	/* 节次范围文字：3 → "3"，3 至 5 → "3–5" */
	public static String formatPeriod(CoursePeriod period) {
		// An end equal to or below the start prints only the start. For example, 5 to 5 gives "5".
		return period.endPeriod > period.startPeriod
			? period.startPeriod + "–" + period.endPeriod
			: String.valueOf(period.startPeriod);
	}

	/* ==================================================================
	 * ★ 学业提醒调度 ★
	 * 取消旧计划中的闹钟，保存新计划，并通过 AlarmManager 按触发时间调度，
	 * 触发后由 AcademicReminderReceiver 处理。返回成功调度的条数。
	 * ================================================================== */
	public static int syncAcademicReminders(Context context, JSArray plan) throws JSONException {
		SharedPreferences preferences = context.getSharedPreferences("qinghe_academic_reminders", Context.MODE_PRIVATE);
		// The previous plan is read before it is overwritten, because it is the only record of
		// which alarms to cancel.
		JSONArray oldPlan = new JSONArray(preferences.getString("plan", "[]"));
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		if (alarmManager != null) {
			for (int index = 0; index < oldPlan.length(); index += 1) {
				JSONObject item = oldPlan.optJSONObject(index);

				if (item == null) {
					continue;
				}

				// This uses the same id fallback as scheduleReminder (id, otherwise triggerAt as
				// text), so both compute the same request code. For example, with no id and
				// triggerAt 5000 the key is "5000".
				String identifier = item.optString("id", String.valueOf(item.optLong("triggerAt", 0)));
				Intent intent = new Intent(context, AcademicReminderReceiver.class);
				// Extras are left out because Intent equality for PendingIntent lookup ignores
				// extras. Only the action, the component and the request code have to match.
				intent.setAction("cn.ralbevia.qinghe.SHOW_ACADEMIC_REMINDER");
				/* 按调度时的 requestCode 与 action 找回已有的 PendingIntent，不新建。 */
				PendingIntent oldPending = PendingIntent.getBroadcast(
					context,
					identifier.hashCode() & 0x7fffffff,
					intent,
					PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE
				);

				if (oldPending != null) {
					// Both the alarm and the PendingIntent are cancelled, so a later
					// FLAG_NO_CREATE lookup for that id returns null.
					alarmManager.cancel(oldPending);
					oldPending.cancel();
				}
			}
		}

		// The whole new plan is saved, past items included, before scheduling. apply writes
		// asynchronously.
		preferences.edit().putString("plan", plan.toString()).apply();
		int scheduled = 0;

		// Entries that are not objects are skipped. The count excludes past reminders and
		// failures.
		for (int index = 0; index < plan.length(); index += 1) {
			JSONObject item = plan.optJSONObject(index);

			if (item == null) {
				continue;
			}

			if (scheduleReminder(context, item)) {
				scheduled += 1;
			}
		}

		return scheduled;
	}

	/* 判断广播是否为日期、时间、时区或语言变化。 */
	public static boolean isTimeChangeAction(Intent intent) {
		if (intent == null) {
			return false;
		}

		final String action = intent.getAction();

		// All four actions affect wall-clock times or labels, so callers can use this test to
		// reschedule or redraw.
		return Intent.ACTION_DATE_CHANGED.equals(action)
			|| Intent.ACTION_TIME_CHANGED.equals(action)
			|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)
			|| Intent.ACTION_LOCALE_CHANGED.equals(action);
	}

	/* 单条提醒调度：设置一次性闹钟，触发时间 = triggerAt（毫秒）。
	 * 已过期的提醒不再调度。 */
	public static boolean scheduleReminder(Context context, JSONObject reminder) {
		final long triggerAt = reminder.optLong("triggerAt", 0);
		final long now = System.currentTimeMillis();

		// A missing triggerAt reads as 0, so such reminders are never scheduled.
		if (triggerAt <= now) {
			return false;
		}

		String id = reminder.optString("id", String.valueOf(triggerAt));
		Intent intent = new Intent(context, AcademicReminderReceiver.class);
		intent.setAction("cn.ralbevia.qinghe.SHOW_ACADEMIC_REMINDER");
		intent.putExtra("id", id);
		intent.putExtra("title", reminder.optString("title", "青禾提醒"));
		intent.putExtra("body", reminder.optString("body", ""));
		intent.putExtra("type", reminder.optString("type", "academic"));
		// Reusing an id with FLAG_UPDATE_CURRENT replaces the extras of the existing
		// PendingIntent, so the newest title and body win.
		PendingIntent pending = PendingIntent.getBroadcast(
			context,
			id.hashCode() & 0x7fffffff,
			intent,
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
		);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		if (alarmManager != null) {
			// RTC_WAKEUP uses wall-clock milliseconds and wakes the device. setAndAllowWhileIdle
			// may fire during Doze but is not exact.
			alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pending);
			return true;
		}

		return false;
	}
}
