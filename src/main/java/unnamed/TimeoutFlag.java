package unnamed;

public class TimeoutFlag {
}
