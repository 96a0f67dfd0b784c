package unnamed;

public class ReadResultHandler {
}
