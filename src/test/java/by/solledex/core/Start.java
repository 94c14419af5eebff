package by.solledex.core;

import org.junit.Test;

/**
 * The start: `mvn -q test -Dtest=Start` launches the launcher activity against the server stand-in
 * and prints what the first screen shows.
 */
public class Start extends AppTestBase {

    @Test
    public void start() {
        // Nothing is asserted; this only prints the first screen's text for a person to read.
        launch();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        System.out.print(screenText());
    }
}
