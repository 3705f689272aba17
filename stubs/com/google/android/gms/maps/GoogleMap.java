/* Stands in for Google Play services' GoogleMap, which no registry reached here serves: Info_Fragment only declares a field of this type. */
package com.google.android.gms.maps;

public class GoogleMap {
}
