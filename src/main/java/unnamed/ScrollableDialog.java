package unnamed;

public class ScrollableDialog {
}
