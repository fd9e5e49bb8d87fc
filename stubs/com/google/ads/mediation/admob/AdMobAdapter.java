// Stand-in for the ad service: nothing goes to a network and no ad is drawn.
package com.google.ads.mediation.admob;

/** Names the network that a request's extras bundle is meant for. */
public class AdMobAdapter {
}
