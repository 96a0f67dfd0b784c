package unnamed;

public class ExpiringKey {
}
