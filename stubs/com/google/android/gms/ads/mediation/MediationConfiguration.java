// Stand-in for the ads SDK's mediation configuration: only its type is used.
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
