package unnamed;

public class ImageCallback {
}
