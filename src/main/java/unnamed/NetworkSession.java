package unnamed;

public class NetworkSession {
}
