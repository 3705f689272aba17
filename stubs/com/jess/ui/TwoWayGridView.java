/* Stands in for TwoWayGridView (com.jess.ui), which no registry serves: PointsShop_Fragment only declares fields of this type. */
package com.jess.ui;

public class TwoWayGridView {
}
