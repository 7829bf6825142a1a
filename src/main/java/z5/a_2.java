package z5;

// Tag holder of the split-install helper's logger.
public class a_2 {
    public final String tag;

    public a_2(String tag) {
        this.tag = tag;
    }
}
