package unnamed;

public class VaultAction {
}
