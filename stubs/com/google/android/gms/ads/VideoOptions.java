// Stand-in for the ads SDK's video options: only its type is used.
package com.google.android.gms.ads;

public class VideoOptions {
}
