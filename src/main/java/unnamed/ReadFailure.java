package unnamed;

public class ReadFailure {
}
