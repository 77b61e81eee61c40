package environment;

/** The application behaviour snapshot that AdContext hands to ad components. */
public interface Configuration {
}
