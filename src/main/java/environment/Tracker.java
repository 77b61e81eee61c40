package environment;

/** The tracking facade that AdContext hands to ad components. */
public interface Tracker {
}
