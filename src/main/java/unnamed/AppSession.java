package unnamed;

public class AppSession {
}
