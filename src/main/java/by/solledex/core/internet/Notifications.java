package by.solledex.core.internet;

// TODO placeholder for local notification ideas
public class Notifications {
}
