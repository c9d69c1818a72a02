// Stand-in for the AppLovin SDK's ad type (obfuscated name com.applovin.a.a), which cannot be had
// here.
package com.applovin.a;

/**
 * A loaded ad. The stand-in never loads one.
 */
public interface a {
}
