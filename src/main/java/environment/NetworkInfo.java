package environment;

/** The network connectivity snapshot that AdContext hands to ad components. */
public interface NetworkInfo {
}
