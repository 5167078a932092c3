/*
 * Pairs a stack frame with the package name it was attributed to, plus that frame's index within
 * its trace. The one-argument constructor attributes the frame to the host application.
 */
package com.safedk.android.analytics.reporters;

public class StackTraceCauseElement {

    private StackTraceElement element;
    private String sdkPackageName;
    /**
     * Stays 0 unless setStacktraceIndexForAdCrash is called.
     */
    private int stacktraceIndexForAdCrash;

    public StackTraceCauseElement(StackTraceElement element) {
        this.element = element;
        this.sdkPackageName = BaseReporter.SDK_APPLICATION_PACKAGE;
    }

    public StackTraceCauseElement(StackTraceElement element, String sdkPackageName) {
        this.element = element;
        this.sdkPackageName = sdkPackageName;
    }

    public StackTraceElement getElement() {
        return this.element;
    }

    public String getSdkPackageName() {
        return this.sdkPackageName;
    }

    public int getStacktraceIndexForAdCrash() {
        return stacktraceIndexForAdCrash;
    }

    public void setStacktraceIndexForAdCrash(int stacktraceIndexForAdCrash) {
        this.stacktraceIndexForAdCrash = stacktraceIndexForAdCrash;
    }
}
