/*
 * Six plain shape constants with no fields or methods beyond the enum defaults.
 */
package unnamed;

public enum ShapeStyle {
    ROUND, TRIANGLE, SQUARE, OVAL, CAPSULE, RECTANGLE
}
