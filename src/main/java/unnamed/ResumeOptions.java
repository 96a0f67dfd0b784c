package unnamed;

/** The choices a resume of a meeting entry was asked with; the resume reads none of them yet. */
public final class ResumeOptions {
}
