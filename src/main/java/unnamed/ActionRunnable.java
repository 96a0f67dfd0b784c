package unnamed;

public class ActionRunnable {
}
