/*
 * Declares a final class, visible only within its package, with no members.
 */
package net.brinenor.tracking.android;

final class TrackingHelper {
}
