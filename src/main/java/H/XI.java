package H;

/**
 * Marker for the progress monitor or drawing surface that some sheet operations take along with
 * their other arguments. No method is called through it.
 */
public interface XI {
}
