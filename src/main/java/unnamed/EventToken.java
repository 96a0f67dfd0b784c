package unnamed;

public class EventToken {
}
