// Stand-in for Tnk's image cache (obfuscated com.tnkfactory.ad.fq): decodes the cached copy of an image if one is
// there (cache dir, "tnk_<hex of url hash>_<update millis>"); nothing is downloaded.
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

final class fq {
    private fq() {
    }

    static Bitmap b(Context context, String url, long updateMillis) {
        File file = new File(context.getCacheDir(), "tnk_" + Integer.toHexString(url.hashCode()) + "_" + updateMillis);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
