package environment;

/** The logger facade that AdContext hands to ad components. */
public interface Logger {
}
