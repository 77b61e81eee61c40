package layout;

/** The layout of an ad container. */
public interface AdLayout {

    /** The resolved ad size metadata that AdContext hands to ad components. */
    interface Size {
    }
}
