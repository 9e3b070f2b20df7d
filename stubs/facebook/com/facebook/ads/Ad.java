// Stand-in for the ad service's SDK (not the real one): only what the app calls, so it builds and
// runs without the ad network. It shows fixed placeholder texts.
package com.facebook.ads;

public interface Ad {
}
