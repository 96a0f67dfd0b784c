package unnamed;

/** One step a vault or recovery context runs on the value it hands in (a Kotlin Function1). */
public interface Operation extends Transform {
}
