// Stand-in for the base class of Tnk's AdItem (obfuscated com.tnkfactory.ad.ey): holds the ad's fields, fills them
// from a ValueObject under the keys AdItem.getData writes (campaign item 0 from the action keys), and makes the
// ad-server requests. No ad server is reachable here: every request answers -1 (network failure), and a click
// that must go through the server fails after telling the listener it is done.
package com.tnkfactory.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.tnkfactory.framework.vo.ValueObject;

import java.util.ArrayList;
import java.util.List;

abstract class ey {
    static final int NETWORK_ERROR = -1;

    long a, b, t, y;
    int g, h, j, m, v, B, H, I;
    String c, d, e, f, i, n, o, p, q, r, u, w_2, x, z, A, C, D, E, F, G;
    final List<AdCampaignItem> s = new ArrayList<>();

    ey() {
    }

    ey(ey o) {
        a = o.a; b = o.b; t = o.t; y = o.y;
        g = o.g; h = o.h; j = o.j; m = o.m; v = o.v; B = o.B; H = o.H; I = o.I;
        c = o.c; d = o.d; e = o.e; f = o.f; i = o.i; n = o.n; this.o = o.o; p = o.p; q = o.q; r = o.r; u = o.u;
        w_2 = o.w_2; x = o.x; z = o.z; A = o.A; C = o.C; D = o.D; E = o.E; F = o.F; G = o.G;
        s.addAll(o.s);
    }

    /** fill from a ValueObject */
    void a(ValueObject vo) {
        b = vo.getLong("app_id"); c = vo.getString("app_nm"); d = vo.getString("corp_desc");
        n = vo.getString("os_type"); q = vo.getString("app_pkg"); t = vo.getLong("updt_dt");
        v = vo.getInt("badge_tag"); u = vo.getString("no_inst"); w_2 = vo.getString("bimg_url");
        x = vo.getString("fad_url"); y = vo.getLong("img_dt"); z = vo.getString("vdo_url");
        i = vo.getString("clck_url"); o = vo.getString("free_yn"); p = vo.getString("tr_type");
        j = vo.getInt("ad_type"); H = vo.getInt("weight"); G = vo.getString("webview_yn");
        AdCampaignItem item = new AdCampaignItem();
        item.d = vo.getInt(j == 2 ? "cpc_type" : "actn_id");
        item.g = vo.getString("pnt_unit"); item.h = vo.getLong("pnt_amt");
        item.e = vo.getString("actn_desc"); item.f = vo.getString("user_desc");
        s.clear();
        s.add(item);
    }

    /** request info for an action type */
    int a(Context context, int actionType) { return NETWORK_ERROR; }

    /** request join */
    int a(Context context) { return NETWORK_ERROR; }

    /** request reward for attendance */
    int b(Context context) { return NETWORK_ERROR; }

    /** request reward for install */
    int c(Context context) { return NETWORK_ERROR; }

    /** request reward for video view */
    int d(Context context) { return NETWORK_ERROR; }

    /** request promotion url */
    int e(Context context) { return NETWORK_ERROR; }

    /** market url of the app */
    String i() {
        return q == null ? null : "market://details?id=" + q;
    }

    /** click through the server (cpc and other types): false, the server is unreachable */
    boolean a(Context context, ViewGroup container, AdLayout.OnCompleteListener listener) {
        if (listener != null) listener.a();
        return false;
    }

    /** join through the server (cpi/cpe): the join referrer, null as the server is unreachable */
    String b(Context context, ViewGroup container, AdLayout.OnCompleteListener listener) {
        if (listener != null) listener.a();
        return null;
    }
}
