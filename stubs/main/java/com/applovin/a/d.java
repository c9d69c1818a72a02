// Stand-in for the AppLovin SDK's ad load listener (obfuscated name com.applovin.a.d).
package com.applovin.a;

/**
 * Told the outcome of an ad load: a(ad) on success, a(errorCode) on failure.
 */
public interface d {
    void a(com.applovin.a.a ad);

    void a(int errorCode);
}
