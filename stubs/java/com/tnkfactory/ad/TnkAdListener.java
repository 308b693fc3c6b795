// Stand-in for the Tnk ad listener (com.tnkfactory.ad.TnkAdListener).
package com.tnkfactory.ad;

public interface TnkAdListener {
    void onClose(int type);

    void onFailure(int errorCode);

    void onLoad();

    void onShow();
}
