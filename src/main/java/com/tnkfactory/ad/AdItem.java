/*
 * Wraps one ad's data, held in fields inherited from ey, and exposes it through getters, a
 * key/value map, click handling and Parcelable transport. Per-action details sit in the list s as
 * AdCampaignItem entries, and the getters without an index read entry 0, so they need at least one
 * entry. Clicks branch on j: 0 opens the URL in i, 1 goes through the inherited b(...) and then
 * hv.a, and any other value goes through the inherited a(...). The request* methods only forward
 * to superclass calls and return their int results. Every constructor except the Parcel one stamps
 * a with the current time, and that one restores a from the parcel.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.tnkfactory.framework.vo.ValueObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 광고 데이터 정보
 */
public class AdItem extends ey implements Parcelable {

	/**
	 * Leaves b at 0, which makes getErrorMessage return gv.a().H whatever B holds.
	 */
	AdItem() { 
		b = 0; 
		a = System.currentTimeMillis();
	}

	public AdItem(ValueObject vo) {
		 // a is stamped after a(vo) runs, so the constructor's time replaces anything a(vo)
		 // assigns to a.
		 a(vo); 
		a = System.currentTimeMillis();
	}
	
	public AdItem(AdItem i) {
		super(i);
		a = System.currentTimeMillis();
	}
	
	/**
	 * Reached only through CREATOR; a comes from the parcel rather than the clock, so a round trip
	 * keeps the first time stamp.
	 */
	private AdItem(Parcel in) { 
		readFromParcel(in); 
	}

	@Override
	public int describeContents() { return 0; } 

	public String getActionText(Context context) {
		return getActionText(context, 0);
	}
	
	public String getActionText(Context context, int index) {
		return getCampaignItem(index).a(context);
	}
		
	public int getActionType() {
		return getActionType(0);
	}
	
	public int getActionType(int index) {
		// index must lie between 0 and getCampaignCount() - 1.
		return ((AdCampaignItem)s.get(index)).d;
	}
	
	public int getAdType() {
		return j;
	}
	
	public String getAppDescription() {
		return e;
	}
	
	public long getAppId() {
		return b;
	}
	
	public String getAppPackage() {
		return q;
	}

	public int getBadgeType() {
		return v;
	}

	public String getBannerImageUrl() {
		return w_2;
	}

	/**
	 * get the number of campaign items
	 */
	public int getCampaignCount() {
		return s.size();
	}
	
	public AdCampaignItem getCampaignItem(int index) {
		return (AdCampaignItem)s.get(index);
	}	
	
	/**
	 * 광고 데이터를 맵으로 만들어 준다.
	 */
	public Map getData() {
		Map result = new HashMap();
		
		result.put("app_id", b);
		result.put("app_nm", c);
		result.put("corp_desc", d);
		result.put("os_type", n);
		result.put("app_pkg", q);
		result.put("updt_dt", t);
		result.put("badge_tag", v);
		result.put("no_inst", u);
		result.put("bimg_url", w_2);
		result.put("fad_url", x);
		result.put("img_dt", y);
		result.put("vdo_url", z);
		result.put("clck_url", i);
		result.put("free_yn", this.o);
		result.put("tr_type", p);
		result.put("ad_type", j);

		// Both branches read campaign item 0, so s must not be empty when getData is called.
		if (j == 2) { // cpc
			result.put("cpc_type", getActionType());
		} else {
			result.put("actn_id", getActionType());
			result.put("pnt_unit", getPointUnit());
			result.put("pnt_amt", getPointAmount());
			result.put("actn_desc", ((AdCampaignItem)s.get(0)).e);
			result.put("user_desc", ((AdCampaignItem)s.get(0)).f);
		}

		result.put("weight", H);
		result.put("webview_yn", G);
		
		return result; 
	}
	

	/**
	 * 에러 메시지 반환
	 */
	public String getErrorMessage() {
		// A zero b takes precedence over any code in B. B == 0 means no error and yields null, and
		// codes 2 and 9 share the b == 0 message. Codes not listed use C when it is non-null, else
		// gv.a().G; for example B = 7 with C = null returns gv.a().G.
		if (b == 0) {
			return gv.a().H;
		}
		
		return B == 0 ? null :
			   B == 2 ? gv.a().H :	
			   B == 1 ? gv.a().L :					
			   B == 4 ? gv.a().N :					
			   B == 9 ? gv.a().H :
			   B == 6 ? gv.a().O :
			   B == 3 ? gv.a().M :
			   B == 10 ? gv.a().P :
			   B == 5 ? gv.a().R :
		   	  (C != null ? C : gv.a().G); 
	}

	public String getExtraDescription() {
		return r;
	}
	
	public int getExtraValue() {
		return I;
	}

	public String getFeatureImageUrl() {
		return x;
	}

	public long getImageUpdateMillis() {
		return y;
	}
	
	public String getMarketUrl() {
		return i();
	}

	public long getPointAmount() {
		return getPointAmount(0);
	}
	
	public long getPointAmount(int index) {
		return ((AdCampaignItem)s.get(index)).h;
	}
	
	public String getPointUnit() {
		return ((AdCampaignItem)s.get(0)).g;
	}
	
	public String getSubtitle() {
		return d;
	}
	
	public String getTitle() {
		return c;
	}
	
	public long getUpdateMillis() {
		return t;
	}
		
	public String getVideoUrl() {
		return z;
	}
	
	public boolean gotoMarket(Context context, ViewGroup container) {
		return gotoMarket(context, container, null);
	}
	
	public boolean gotoMarket(Context context, ViewGroup container, AdLayout.OnCompleteListener listener) {
		return handleClick(context, container, listener);
	}

	/**
	 * 광고 타입에 따라 클릭을 처리한다.
	 */
	private boolean handleClick(Context context, ViewGroup container, AdLayout.OnCompleteListener listener) {
		boolean result = true;
		if (j == 0) {
			// A null i, or one starting with "empty", counts as no URL: nothing is launched and
			// false is returned, but the listener is still notified.
			if (i != null && !i.startsWith("empty")) {
				try {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(i));
					ii.a(intent, true);
					context.startActivity(intent);
				} catch (Exception e) {
					Logger.e("error while moving on click url : " + i + ", exception = " + e.toString());
					result = false;
				}
			} else {
				result = false;
			}
			if (listener != null) {
				listener.a();
			}
		} else if (j == 1) {
			String joinResult;
			// Only G equal to "Y" hands the container on; any other value, null included, passes
			// null instead.
			if (!"Y".equals(G)) {
				joinResult = b(context, null, listener);
			} else {
				joinResult = b(context, container, listener);
			}
			// A null string from b(...) means failure. A non-null one goes to hv.a together with
			// b, q and whether item 0's action type is 0.
			if (joinResult != null) {
				hv.a(context, b, getActionType() == 0, joinResult, q);
			} else {
				result = false;
			}
		} else {
			// The same G rule picks the container for a(...), whose boolean becomes the result.
			result = !"Y".equals(G) ? a(context, null, listener) : a(context, container, listener);
		}
		return result;
	}

	/**
	 * advertisement already has been joined for install action 
	 */
	public boolean hasJoinedForInstall(Context context) {
		// True only when item 0's action type is 0 and hv.c returns a non-null value for b.
		String referrer = hv.c(context, b);
		return getActionType() == 0 && referrer != null;
	}
	
	/**
	 * return if advertisement still has valid click 
	 */
	public boolean hasValidClick(Context context) {
		long clickedAt = hv.b(context, this.b);
		// m counts hours. The expiry check runs only when m is positive or no click time is
		// stored. With m = 24 and a click 25 hours ago the elapsed time exceeds 86,400,000 ms and
		// false is returned; with m = 0 and a stored click the check is skipped and true is
		// returned.
		if (this.m > 0 || clickedAt <= 0) {
			if (System.currentTimeMillis() - clickedAt >= this.m*60*60*1000L) { 
				return false;
			}
		}		
		return true;
	}
	
	public boolean isFreeContents() {
		return "Y".equals(o);
	}
	
	public boolean isInstalled(Context context) {
		// When n is "W" or q is null, false is returned without asking ii.b.
		if (q == null || "W".equals(n)) {
			return false;
		}
		return ii.b(context, q);
	}
	
	/**
	 * 광고가 웹사이트 광고인지 사용앱 광고인지의 구분
	 */
	public boolean isWebContents() {
		return "W".equals(n); 
	}

	public Bitmap loadFeaturedImage(Context context) { 
		// y is passed along with x; with no x nothing is loaded and null is returned.
		return x == null ? null : fq.b(context, x, y);
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them, so a new field has to be
	 * added at the same position in both methods.
	 */
	public void readFromParcel(Parcel in) {
		b = in.readLong();
		j = in.readInt();
		p = in.readString(); 
		c = in.readString(); 
		d = in.readString(); 
		q = in.readString(); 
		n = in.readString(); 
		e = in.readString(); 
		r = in.readString(); 
		f = in.readString();
		g = in.readInt(); 
		h = in.readInt(); 
		int count = in.readInt();
		// Clearing first keeps an instance that is read into again from appending to the campaign
		// items it already holds.
		s.clear();
		for (int i = 0; i < count; i++) {
			s.add(new AdCampaignItem(in));
		}
		w_2 = in.readString(); 
		x = in.readString(); 
		y = in.readLong(); 
		z = in.readString(); 
		this.i = in.readString(); 
		A = in.readString(); 
		B = in.readInt(); 
		C = in.readString(); 
		D = in.readString(); 
		E = in.readString(); 
		F = in.readString(); 
		G = in.readString();
		H = in.readInt();
		a = in.readLong();
		I = in.readInt();
		t = in.readLong();
		u = in.readString();
		v = in.readInt();
		o = in.readString();
		m = in.readInt();
	}
	
	public int requestInfo(final Context context, int actionType) {
		return super.a(context, actionType);
	}
	
	public int requestJoin(final Context context) {
		return super.a(context);
	}
	
	public int requestPromotionUrl(final Context context) {
		return super.e(context);
	}
	
	public int requestRewardForAttend(final Context context) {
		return super.b(context);
	}
	
	public int requestRewardForInstall(final Context context) {
		
		return super.c(context);
	}
	
	public int requestRewardForVideoView(final Context context) {
		return super.d(context);
	}
	
	public void setExtraValue(int extraValue) {
		this.I = extraValue;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) { 
		out.writeLong(b);
		out.writeInt(j);
		out.writeString(p); 
		out.writeString(c);
		out.writeString(d); 
		out.writeString(q);
		out.writeString(n);
		out.writeString(e);
		out.writeString(r);
		out.writeString(f);
		out.writeInt(g);
		out.writeInt(h);
		out.writeInt(s.size());
		for (int i = 0; i < s.size(); i++) {
			((AdCampaignItem)s.get(i)).writeToParcel(out, 0);
		}
		out.writeString(w_2);
		out.writeString(x);
		out.writeLong(y);
		out.writeString(z);
		out.writeString(this.i);
		out.writeString(A);
		out.writeInt(B);
		out.writeString(C);
		out.writeString(D);
		out.writeString(E);
		out.writeString(F);
		out.writeString(G);
		out.writeInt(H);
		out.writeLong(a);
		out.writeInt(I);
		out.writeLong(t);
		out.writeString(u);
		out.writeInt(v);
		out.writeString(o);
		out.writeInt(m);
	}  
	
	/**
	 * Android looks up this static field by name to rebuild AdItem objects from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){ 
		public AdItem createFromParcel(Parcel in) {
			return new AdItem(in);
		}
		
		public AdItem[] newArray(int size) {
			return new AdItem[size];
		}
	};
	
}
