package unnamed;

public class ConditionHost {
}
