package unnamed;

public class ReadResult {
}
