// Stand-in for Facebook SDK 3 (a sign-in service, not reachable here): the type of Session.restoreSession's cache.
package com.facebook;

/**
 * Empty here; the SDK's class declares load, save and clear.
 */
public abstract class TokenCachingStrategy {
}
