/*
 * Runs one of several unrelated deferred actions, chosen by an integer kind fixed at construction,
 * against a target object whose type must match that kind. An instance is handed to something that
 * runs it later, for example ReportFullyDrawnExecutor posting one onto the decor view's animation
 * queue. run() then casts the target and acts on it directly: running a queued draw task, sending
 * process pause and stop events, recreating an activity, showing a login confirmation dialog or
 * switching the launcher icon alias. Kind 2 loads emoji font metadata through a() and reports the
 * outcome to the loader's callback.
 */
package androidx.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.widget.DialogDismissListener;
import app.widget.LoginBridge;
import app.widget.PortalClickListener;
import app.widget.WidgetHelper;

import cn.welnoro.qinghe.MainActivity;
import cn.welnoro.qinghe.PortalActivity;
import cn.welnoro.qinghe.QingHeApplication;

import com.getcapacitor.plugin.SystemBars;

import compat.DeferredTarget;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.Iterator;

import loader.LoaderCallback;
import recreation.RecreationCallbacks;
import recreation.Recreator;
import shared.PendingCallback;
import shared.TypefaceHelper;
import support.DialogBuilder;
import support.FontEntry;
import support.PairTask;
import typeface.TypefaceFactory;

/**
 * Holds no state besides its two final fields, so each run() repeats the action chosen by kind on
 * the same target.
 */
public final class ActivityTask implements Runnable {
    /**
     * Selects the branch in run(): values 0 to 10 have their own case, and every other value,
     * negatives included, takes the default launcher-theme branch.
     */
    public final int kind;
    /**
     * Object the chosen branch casts and acts on; a type that does not match the kind fails with
     * ClassCastException only when run() executes, not at construction.
     */
    public final Object target;

    public ActivityTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fetches the emoji font, builds its typeface and metadata, and hands the result or the
     * failure to the loader's callback h. The lock d_2 guards h: it is read under that lock before
     * any work and again before each delivery. A callback cleared in the meantime is therefore
     * skipped, and b() runs after both the success and the failure delivery.
     */
    private final void a() {
        androidx.emoji2.text.FontRequestMetadataLoader emojiLoader = (androidx.emoji2.text.FontRequestMetadataLoader) this.target;
        synchronized (emojiLoader.d_2) {
            // With no callback nobody is waiting for the result, so the font is not fetched at
            // all.
            if (emojiLoader.h == null) {
                return;
            }
        }
        try {
            FontEntry fontRequest = emojiLoader.c();
            int resultCode = fontRequest.resultCode;
            if (resultCode == 2) {
                synchronized (emojiLoader.d_2) {
                }
            }
            // Any result code other than 0, including 2, becomes an exception that the outer catch
            // passes to onFailed; for example code 1 yields "fetchFonts result is not OK. (1)".
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            androidx.emoji2.text.MetadataRepo metadataRepo;
            try {
                // This section stays open across typeface and metadata building, and the outer
                // finally closes it even when either step throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                androidx.emoji2.text.FontRequestEmojiCompatConfig mConfig = emojiLoader.c;
                Context mContext = emojiLoader.a;
                mConfig.getClass();
                FontEntry[] fonts = new FontEntry[]{fontRequest};
                TypefaceHelper.beginTrace("TypefaceCompat.createFromFontInfo");
                Typeface fontEmojiTypeface;
                try {
                    // Style 0 is used, with a one-element array holding only the fetched font.
                    fontEmojiTypeface = TypefaceFactory.impl.createFromFontInfo(mContext, fonts, 0);
                } finally {
                    Trace.endSection();
                }
                // The font file is mapped into memory; the typeface and the mapped buffer are both
                // required, so a null from either step fails the whole load.
                MappedByteBuffer mByteBuffer = TypefaceHelper.mapFile(emojiLoader.a, fontRequest.uri);
                if (mByteBuffer == null || fontEmojiTypeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    // Metadata is parsed from the mapped buffer and paired with the typeface;
                    // parse errors reach the outer catch.
                    metadataRepo = new androidx.emoji2.text.MetadataRepo(fontEmojiTypeface, LoaderCallback.readMetadata(mByteBuffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            // h is read again under the lock because the font was built without holding it, and
            // the callback may have been cleared meanwhile.
            synchronized (emojiLoader.d_2) {
                LoaderCallback callback = emojiLoader.h;
                if (callback != null) {
                    callback.onLoaded(metadataRepo);
                }
            }
            emojiLoader.b();
        } catch (Throwable th) {
            synchronized (emojiLoader.d_2) {
                LoaderCallback callback = emojiLoader.h;
                if (callback != null) {
                    callback.onFailed(th);
                }
            }
            emojiLoader.b();
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each case casts target to the type its kind expects; the cases share no state with each
        // other.
        switch (this.kind) {
            case 0: {
                // Runs the runnable queued on a ReportFullyDrawnExecutor once, then clears it so a
                // later draw does not run it again.
                ReportFullyDrawnExecutor drawListenerExecutor = (ReportFullyDrawnExecutor) this.target;
                Runnable mPendingRunnable = drawListenerExecutor.b;
                if (mPendingRunnable != null) {
                    mPendingRunnable.run();
                    drawListenerExecutor.b = null;
                }
                return;
            }
            case 1:
                DeferredTarget.runDeferred((DeferredTarget) this.target);
                return;
            case 2:
                a();
                return;
            case 3: {
                Iterator iterator = ((androidx.fragment.app.u_2) this.target).m.iterator();
                if (iterator.hasNext()) {
                    iterator.next().getClass();
                    throw new ClassCastException();
                }
                return;
            }
            case 4: {
                // Pause is dispatched only when no activity is resumed. Stop also needs none to be
                // started and a pause already sent. So stop never comes before pause.
                androidx.lifecycle.ProcessLifecycleOwner processLifecycleOwner = (androidx.lifecycle.ProcessLifecycleOwner) this.target;
                androidx.lifecycle.LifecycleRegistry registry = processLifecycleOwner.registry;
                if (processLifecycleOwner.resumedCounter == 0) {
                    // pauseSent is set before the event is dispatched, so the stop check just
                    // below sees it within the same run.
                    processLifecycleOwner.pauseSent = true;
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE);
                }
                if (processLifecycleOwner.startedCounter == 0 && processLifecycleOwner.pauseSent) {
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP);
                    processLifecycleOwner.stopSent = true;
                }
                return;
            }
            case 5:
                SystemBars.h((SystemBars) this.target);
                return;
            case 6: {
                // Requests the soft keyboard for this view with no flags; the view's own context
                // supplies the input method service.
                View view = (View) this.target;
                ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
                return;
            }
            case 7: {
                // An activity that is already finishing is left alone; on release 28 and later the
                // framework recreate() is used directly.
                Activity activity = (Activity) this.target;
                if (!activity.isFinishing()) {
                    Handler mainHandler = Recreator.mainHandler;
                    Method relaunchMethod = Recreator.relaunchMethod;
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 28) {
                        activity.recreate();
                    } else {
                        // Older releases recreate through the activity thread via reflection when possible.
                        if ((sdk != 26 && sdk != 27 || relaunchMethod != null)
                                && (Recreator.stopActivityMethod != null || Recreator.stopActivityCompatMethod != null)) {
                            try {
                                Object token = Recreator.tokenField.get(activity);
                                // A null token or activity thread skips the reflective path and
                                // falls through to plain recreate() below.
                                if (token != null) {
                                    Object activityThread = Recreator.activityThreadField.get(activity);
                                    if (activityThread != null) {
                                        Application application = activity.getApplication();
                                        // The lifecycle callbacks are registered before
                                        // recreating. Two PairTask posts on the main handler
                                        // bracket the recreate: kind 6 carrying the token goes
                                        // first, and kind 7 carrying the application goes
                                        // afterwards. Kind 7 is posted from finally, so it is
                                        // queued even if the relaunch throws.
                                        RecreationCallbacks callbacks = new RecreationCallbacks(activity);
                                        application.registerActivityLifecycleCallbacks(callbacks);
                                        mainHandler.post(new PairTask(callbacks, token, 6));
                                        try {
                                            if (sdk == 26 || sdk == 27) {
                                                // On 26 and 27 the activity thread's relaunch method
                                                // is invoked with the token; the remaining arguments
                                                // are fixed nulls, 0 and false.
                                                relaunchMethod.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                            } else {
                                                activity.recreate();
                                            }
                                        } finally {
                                            mainHandler.post(new PairTask(application, callbacks, 7));
                                        }
                                        return;
                                    }
                                }
                            } catch (Throwable th) {
                            }
                        }
                        // Reached when the reflective path is unavailable, finds a null token or
                        // thread, or throws; if invoke threw, the kind 7 post in finally has
                        // already been queued before this plain recreate.
                        activity.recreate();
                    }
                }
                return;
            }
            case 8:
                ((PendingCallback) this.target).getClass();
                return;
            case 9: {
                // Detaches the view from its parent; a view with no parent, or with a parent that
                // is not a ViewGroup, is left untouched.
                View overlay = (View) this.target;
                if (overlay.getParent() instanceof ViewGroup) {
                    ((ViewGroup) overlay.getParent()).removeView(overlay);
                }
                return;
            }
            case 10: {
                LoginBridge loginSuccessModalController = (LoginBridge) this.target;
                // The logged-in flag is set before any check, so it holds even when no dialog can
                // be shown.
                loginSuccessModalController.activity.loggedIn = true;
                PortalActivity portalActivity = loginSuccessModalController.activity;
                // The dialog is built only for a live activity that is not refreshing and has no
                // progressDialog showing. Storing the new dialog in progressDialog means a repeat
                // run while it is showing only sets the flag.
                if (!portalActivity.isFinishing() && !portalActivity.isDestroyed() && !portalActivity.refreshing) {
                    Dialog dialog = portalActivity.progressDialog;
                    if (dialog == null || !dialog.isShowing()) {
                        // Vertical card with 24dp padding on three sides and 22dp at the bottom.
                        LinearLayout linearLayout = new LinearLayout(portalActivity);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setPadding(portalActivity.dpToPx(24), portalActivity.dpToPx(24), portalActivity.dpToPx(24), portalActivity.dpToPx(22));
                        // Backgrounds come from roundedBackground with a color and a corner value:
                        // 24 for the card, 16 for the icon tile and 13 for each button.
                        linearLayout.setBackground(portalActivity.roundedBackground(portalActivity.surfaceRaisedColor, 24));
                        TextView createTextView = portalActivity.createTextView("✓", 28, portalActivity.primaryColor, true);
                        createTextView.setGravity(Gravity.CENTER);
                        createTextView.setContentDescription("登录成功");
                        createTextView.setBackground(portalActivity.roundedBackground(portalActivity.surfaceColor, 16));
                        // The check mark sits in a 52dp square tile and carries a content
                        // description for accessibility services.
                        linearLayout.addView(createTextView, new LinearLayout.LayoutParams(portalActivity.dpToPx(52), portalActivity.dpToPx(52)));
                        TextView createTextView2 = portalActivity.createTextView("已登录教务系统", 22, portalActivity.inkColor, true);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = portalActivity.dpToPx(18);
                        linearLayout.addView(createTextView2, layoutParams);
                        TextView createTextView3 = portalActivity.createTextView("返回青禾后，将自动同步课表、成绩、考试和培养进度。", 14, portalActivity.textSecondaryColor, false);
                        createTextView3.setLineSpacing(0.0f, 1.35f);
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams2.topMargin = portalActivity.dpToPx(8);
                        linearLayout.addView(createTextView3, layoutParams2);
                        // Button row 48dp high; both buttons get width 0 and weight 1, so they
                        // split the row equally, with the second placed after a 10dp start gap.
                        LinearLayout linearLayout2 = new LinearLayout(portalActivity);
                        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, portalActivity.dpToPx(48));
                        layoutParams3.topMargin = portalActivity.dpToPx(22);
                        linearLayout.addView(linearLayout2, layoutParams3);
                        TextView createTextView4 = portalActivity.createTextView("取消", 15, portalActivity.textSecondaryColor, true);
                        createTextView4.setGravity(Gravity.CENTER);
                        createTextView4.setClickable(true);
                        createTextView4.setBackground(portalActivity.roundedBackground(portalActivity.surfaceColor, 13));
                        linearLayout2.addView(createTextView4, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                        TextView createTextView5 = portalActivity.createTextView("返回并同步", 15, portalActivity.onPrimaryColor, true);
                        createTextView5.setGravity(Gravity.CENTER);
                        createTextView5.setClickable(true);
                        createTextView5.setBackground(portalActivity.roundedBackground(portalActivity.primaryColor, 13));
                        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                        layoutParams4.setMarginStart(portalActivity.dpToPx(10));
                        linearLayout2.addView(createTextView5, layoutParams4);
                        DialogBuilder dialogBuilder = new DialogBuilder(portalActivity);
                        // The card becomes the dialog's custom view, and touches outside the card
                        // do not cancel the dialog.
                        dialogBuilder.params.view = linearLayout;
                        (portalActivity.progressDialog = dialogBuilder.create()).setCanceledOnTouchOutside(false);
                        portalActivity.progressDialog.setOnDismissListener(new DialogDismissListener(portalActivity));
                        // Each button gets a listener of its own kind, 2 for the left secondary
                        // button and 3 for the right primary one, alongside the dismiss listener
                        // on the dialog.
                        createTextView4.setOnClickListener(new PortalClickListener(portalActivity, 2));
                        createTextView5.setOnClickListener(new PortalClickListener(portalActivity, 3));
                        portalActivity.progressDialog.show();
                        // The window is styled after show() because the dialog window may be null
                        // before it is shown. A transparent background lets the rounded card show,
                        // and FLAG_DIM_BEHIND turns on dimming at 0.46.
                        Window window = portalActivity.progressDialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            window.setGravity(Gravity.CENTER);
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.dimAmount = 0.46f;
                            window.setAttributes(attributes);
                            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        }
                    }
                }
                return;
            }
            default: {
                QingHeApplication qingHeApplication = (QingHeApplication) this.target;
                // The alias switch runs only when activityCount is 0; otherwise nothing is changed
                // and the pending theme stays stored for a later run.
                if (qingHeApplication.activityCount == 0) {
                    // Locking on WidgetHelper.class keeps this read-compare-write of the two
                    // preferences from interleaving with other code that locks the same class.
                    synchronized (WidgetHelper.class) {
                        SharedPreferences prefs = qingHeApplication.getSharedPreferences("campusflow", Context.MODE_PRIVATE);
                        String pending = prefs.getString("pendingLauncherTheme", "");
                        // A non-empty pending value that differs from the stored theme (Green when
                        // none is stored) triggers the switch. An empty pending value, or one
                        // equal to the stored theme, only clears the pending key.
                        if (!pending.isEmpty() && !pending.equals(prefs.getString("launcherTheme", "Green"))) {
                            PackageManager pm = qingHeApplication.getPackageManager();
                            String pkg = qingHeApplication.getPackageName();
                            String basePackage = MainActivity.class.getPackage().getName();
                            try {
                                // Enables the chosen launcher alias and disables the others,
                                // without killing the app.
                                pm.setComponentEnabledSetting(new ComponentName(pkg, basePackage + ".Launcher" + pending), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                                // Walks indices 0 to 11 of launcherThemes and disables every alias
                                // whose name differs from the pending one, so among those aliases
                                // only the pending one stays enabled.
                                String[] colorNames = WidgetHelper.launcherThemes;
                                for (int index = 0; index < 12; index++) {
                                    String color = colorNames[index];
                                    if (!color.equals(pending)) {
                                        pm.setComponentEnabledSetting(new ComponentName(pkg, basePackage + ".Launcher" + color), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                    }
                                }
                            } catch (RuntimeException e) {
                                // If the package manager rejects a change, the branch returns with
                                // the pending key still stored, so the next run with no activities
                                // tries again; aliases changed before the failure stay changed.
                                return;
                            }
                            // The pending value is promoted to launcherTheme and cleared only
                            // after every component change has succeeded.
                            prefs.edit().putString("launcherTheme", pending).remove("pendingLauncherTheme").apply();
                        } else {
                            prefs.edit().remove("pendingLauncherTheme").apply();
                        }
                    }
                }
                return;
            }
        }
    }
}
