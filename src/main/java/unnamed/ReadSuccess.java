package unnamed;

public class ReadSuccess {
}
