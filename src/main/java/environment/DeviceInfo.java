package environment;

/** The device metadata snapshot that AdContext hands to ad components. */
public interface DeviceInfo {
}
