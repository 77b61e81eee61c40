package app.config;

/**
 * The type String triple.
 */
public class StringTriple {
    /**
     * The First.
     */
    public String first;
    /**
     * The Second.
     */
    public String second;
    /**
     * The Third.
     */
    public String third;
}
