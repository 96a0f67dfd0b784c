package unnamed;

public class DocumentHandle {
}
