// Stand-in for Capacitor's SystemBars plugin (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor.plugin;

import com.getcapacitor.Plugin;

/** Keeps the page's insets in step with the system bars. */
public class SystemBars extends Plugin {
    /** Asks the window to hand the current system-bar insets to the views again. */
    public static void h(SystemBars bars) {
        bars.getActivity().getWindow().getDecorView().requestApplyInsets();
    }
}
