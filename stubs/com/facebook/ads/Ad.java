/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which no registry here serves in a
 * version with buildLoadAdConfig. An ad service is not rebuilt: this only lets the app's code run.
 */
package com.facebook.ads;

public interface Ad {
}
