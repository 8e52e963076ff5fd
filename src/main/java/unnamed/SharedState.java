package unnamed;

/**
 * State shared by every screen through SuperActivity's static field. It holds nothing yet.
 */
public class SharedState {
}
