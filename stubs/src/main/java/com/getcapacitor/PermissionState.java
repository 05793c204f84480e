// Stand-in for Capacitor's PermissionState (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor;

public enum PermissionState {
    GRANTED,
    DENIED
}
