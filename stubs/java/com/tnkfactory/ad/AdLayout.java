// Stand-in for Tnk's ad layout (com.tnkfactory.ad.AdLayout): only its completion listener is used.
package com.tnkfactory.ad;

public final class AdLayout {
    private AdLayout() {
    }

    public interface OnCompleteListener {
        /** the click was handled */
        void a();
    }
}
