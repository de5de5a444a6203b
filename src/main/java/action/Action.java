package action;

/**
 * Something the user did that changes the image state.
 */
public interface Action {
}
