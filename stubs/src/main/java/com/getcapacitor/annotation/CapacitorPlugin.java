// Stand-in for Capacitor's @CapacitorPlugin (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Names a plugin class and the permissions it asks for by alias. */
@Retention(RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
    String name();

    Permission[] permissions() default {};
}
