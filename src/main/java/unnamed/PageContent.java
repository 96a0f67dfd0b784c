package unnamed;

public class PageContent {
}
