/*
 * Immutable layout value: a shape style, wood bounds, a seat list and a radius. shape is compared
 * by identity and the rest by value. radius uses Float.compare, so NaN equals NaN while 0.0f and
 * -0.0f differ, which matches Float.hashCode. seats is stored as given, so later changes to that
 * list alter equals and hashCode.
 */
package unnamed;

import java.util.ArrayList;

public final class Layout {
   public final ShapeStyle shape;
   public final ShapeBounds wood;
   public final ArrayList seats;
   public final float radius;

   public Layout(ShapeStyle shape, ShapeBounds wood, ArrayList seats, float radius) {
      this.shape = shape;
      this.wood = wood;
      this.seats = seats;
      this.radius = radius;
   }

   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof Layout) {
            Layout layout = (Layout)other;
            if(this.shape == layout.shape && this.wood.equals(layout.wood) && this.seats.equals(layout.seats) && Float.compare(this.radius, layout.radius) == 0) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public int hashCode() {
      int shapeHash = this.shape.hashCode() * 31;
      int hash = (shapeHash + this.wood.hashCode()) * 31;
      hash = (hash + this.seats.hashCode()) * 31;
      return hash + Float.hashCode(this.radius);
   }

   public String toString() {
      return "Layout(shape=" + this.shape + ", wood=" + this.wood + ", seats=" + this.seats + ", radius=" + this.radius + ")";
   }
}
