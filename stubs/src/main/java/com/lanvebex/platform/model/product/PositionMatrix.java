/* Stand-in for the PLM platform: the position (placement matrix) of an instance in a product. */
package com.lanvebex.platform.model.product;

public class PositionMatrix {
}
