/*
 * Serializable holder for a web view's fragment tag, the callback names for appearing and
 * disappearing, and whether non-HTTP links are forwarded. The fields are set once in a constructor
 * and only read after that.
 */
package com.renratia.xwalk;

import java.io.Serializable;

public class UnityWebViewTags implements Serializable {
    private static final long serialVersionUID = 8347593487581L;

    private String fragmentTag;
    private String callbackDidAppear;
    private String callbackDidDisappear;
    private Boolean forwardNonHttpLinks;

    @Deprecated
    public UnityWebViewTags(String fragmentTag, String callbackDidAppear, String callbackDidDisappear) {
        // The three-argument form defaults non-HTTP link forwarding to false.
        this(fragmentTag, callbackDidAppear, callbackDidDisappear, false);
    }

    public UnityWebViewTags(String fragmentTag, String callbackDidAppear, String callbackDidDisappear, Boolean forwardNonHttpLinks) {
        this.fragmentTag = fragmentTag;
        this.callbackDidAppear = callbackDidAppear;
        this.callbackDidDisappear = callbackDidDisappear;
        this.forwardNonHttpLinks = forwardNonHttpLinks;
    }

    public String getCallbackDidAppear() {
        return callbackDidAppear;
    }

    public String getCallbackDidDisappear() {
        return callbackDidDisappear;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    /**
     * Returns the Boolean as stored, so it is null if null was passed in, and unboxing it then
     * throws.
     */
    public Boolean shouldForwardNonHttpLinks() {
        return forwardNonHttpLinks;
    }

    @Override
    public String toString() {
        return "UnityWebViewTags [fragmentTag=" + fragmentTag
                + ", callbackDidAppear=" + callbackDidAppear
                + ", callbackDidDisappear=" + callbackDidDisappear
                + ", forwardNonHttpLinks=" + forwardNonHttpLinks + "]";
    }
}
