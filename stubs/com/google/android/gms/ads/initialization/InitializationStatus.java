// Stand-in for the ads SDK's initialization status: no adapters are there to report on.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
