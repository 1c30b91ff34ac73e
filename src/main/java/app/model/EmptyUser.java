package app.model;

/**
 * Placeholder row after the company list's preview rows; the list shows the express sign-up
 * row in its place.
 */
public class EmptyUser extends User {
}
