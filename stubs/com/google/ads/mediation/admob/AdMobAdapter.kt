// Stand-in for the AdMob mediation adapter: the class is only the key of an ad request's extras.
package com.google.ads.mediation.admob

class AdMobAdapter
