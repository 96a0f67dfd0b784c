package unnamed;

public class FieldPair {
}
