/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): the error handed to onError when the
 * stand-in InterstitialAd loads no ad.
 */
package com.facebook.ads;

public class AdError {
}
