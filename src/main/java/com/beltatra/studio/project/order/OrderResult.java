/*
 * Holds the parsed createorder reply, keeping only the order id and the credit balance left after
 * the order.
 */
package com.beltatra.studio.project.order;

import com.beltatra.presto.util.PropertyBag;

import java.math.BigDecimal;

class OrderResult {
  public final String orderId;
  public final BigDecimal availableCredits;

  OrderResult(PropertyBag map) {
    orderId = map.getString("orderId");

    // Read but not kept
    map.getString("category");
    map.getString("description");
    map.getInt("orderPlaced");

    availableCredits = BigDecimal.valueOf(map.getDouble("availableCredits"));
  }
}
