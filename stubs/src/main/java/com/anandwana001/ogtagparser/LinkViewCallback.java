// Stand-in for ogtagparser (com.github.anandwana001:ogtagparser, not served by the registry):
// the callback of OgTagParser.execute.
package com.anandwana001.ogtagparser;

public interface LinkViewCallback {
    void onBeforeLoading();

    void onAfterLoading(LinkSourceContent linkSourceContent);
}
