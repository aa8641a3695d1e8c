// Stand-in for the AdMob SDK's com.google.ads.Ad (not served): the ad a listener is told about.
package com.google.ads;

public interface Ad {
}
