/* Stand-in for Google Play services' exception: Play services present but needing repair. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
