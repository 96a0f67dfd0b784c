package unnamed;

public final class AppSession {
}
