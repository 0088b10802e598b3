// Stand-in for the Facebook Audience Network SDK: an ad, as the listener is told of it.
package com.facebook.ads;

public interface Ad {
}
