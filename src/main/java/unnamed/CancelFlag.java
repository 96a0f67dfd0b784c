package unnamed;

public class CancelFlag {
}
