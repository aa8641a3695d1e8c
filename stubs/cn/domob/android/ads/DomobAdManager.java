// Stand-in for the Domob SDK's cn.domob.android.ads.DomobAdManager (not served): takes the publisher id and does nothing with it.
package cn.domob.android.ads;

public class DomobAdManager {
	public static void setPublisherId(String publisherId) {
	}
}
