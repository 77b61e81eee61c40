package environment;

/** The storage facade that AdContext hands to ad components. */
public interface Storage {
}
