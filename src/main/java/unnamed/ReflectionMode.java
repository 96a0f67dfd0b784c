/*
 * Selects between standard reflection and a legacy Android reflection path.
 */
package unnamed;

public enum ReflectionMode {
	STANDARD_REFLECTION,
	ANDROID_LEGACY_REFLECTION
}
