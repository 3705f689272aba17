/* Stands in for the Amazon Maps API's MapFragment, which no registry serves: Info_Fragment only declares a field of this type. */
package com.amazon.geo.mapsv2;

public class MapFragment {
}
