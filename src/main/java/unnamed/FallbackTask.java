package unnamed;

/**
 * The task a meeting service falls back to when its credentials fail (MeetingService.fallback).
 */
public interface FallbackTask extends Task {
}
