// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links, not served by
// the registry; the link-shortening service cannot be had). Builds the long dynamic link on the
// device (the documented URL form: <domainUriPrefix>/?link=...&apn=...) and hands it back as the
// "short" link.
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
