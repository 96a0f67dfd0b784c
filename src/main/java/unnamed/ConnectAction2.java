package unnamed;

public class ConnectAction2 {
}
